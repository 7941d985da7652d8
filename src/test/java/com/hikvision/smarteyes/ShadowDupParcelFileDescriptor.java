package com.hikvision.smarteyes;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowParcelFileDescriptor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Robolectric's ParcelFileDescriptor.dup(FileDescriptor) gives a descriptor that can't cross a
 * Parcel (only descriptors it opened from a file can). The service hands its answers (memory file
 * data) out that way, so here dup copies them into a file and opens that, as the real dup shares them.
 * And a descriptor read from a Parcel works only once the writer's one is closed, which a client
 * can't do during its call: here the Parcel carries a second descriptor of the same file, closed at once.
 */
@Implements(ParcelFileDescriptor.class)
public class ShadowDupParcelFileDescriptor extends ShadowParcelFileDescriptor {

    @Implementation
    protected static ParcelFileDescriptor dup(FileDescriptor fd) throws IOException {
        File copy = File.createTempFile("pfd", ".dup");
        copy.deleteOnExit();
        FileChannel in = new FileInputStream(fd).getChannel();
        try (FileOutputStream out = new FileOutputStream(copy)) {
            long position = in.position();
            in.position(0);
            in.transferTo(0, in.size(), out.getChannel());
            in.position(position);
        }
        return ParcelFileDescriptor.open(copy, ParcelFileDescriptor.MODE_READ_WRITE);
    }

    private boolean second;

    @Implementation
    protected void writeToParcel(Parcel out, int flags) {
        File file = ReflectionHelpers.getField(this, "origFile");
        if (file == null || second) {
            super.writeToParcel(out, flags);
            return;
        }
        try {
            ParcelFileDescriptor same = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE);
            ((ShadowDupParcelFileDescriptor) Shadow.extract(same)).second = true;
            same.writeToParcel(out, flags);
            same.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
