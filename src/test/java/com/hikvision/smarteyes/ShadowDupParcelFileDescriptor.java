package com.hikvision.smarteyes;

import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcelFileDescriptor;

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
}
