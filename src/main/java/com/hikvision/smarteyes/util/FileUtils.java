/*
 * Static file helpers on fixed device paths: copying the model binary from the app assets,
 * whole-file reads and writes, folder and delete helpers, encrypted picture storage, the version
 * record and the delay switch file. The higher-level helpers all go through readByteFile and
 * saveByteFile, which log I/O errors and return null or false instead of throwing. close swallows
 * close errors, so a finally block cannot replace the result.
 */
package com.hikvision.smarteyes.util;

import android.content.Context;
import android.util.Base64;

import com.hikvision.smarteyes.util.log.DLog;
import com.melrovo.magic.MagicSecret;
import com.melrovo.util.EncryptionUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * 文件操作：模型和图片文件、版本信息、延时开关、文件夹、从assets拷贝文件。
 */
public class FileUtils {
    private static final String TAG = "FileUtils";
    /** 算法模型文件，随应用放在assets中，拷贝到/data/ */
    public static final String BIN_NAME = "ARM_model_mobile_dfr_v2.0_build20191104.bin";
    /**
     * Ends with a slash because paths are built by plain concatenation with BIN_NAME.
     */
    private static final String BIN_DIR = "/data/";
    private static final String VERSION_INFO_FILE = "/data/FaceSdkDb/smartVersionInfo.json";
    private static final String DELAY_SWITCH_FILE = "/data/FaceSdkDb/delaySwitch.txt";
    /** 建模结束前等待新图片的秒数（DS-D60设备） */
    private static final int DELAY_SWITCH_DEFAULT = 3;
    /** 人脸图片加密所用密钥的序号 */
    private static final int PIC_KEY_INDEX = 1;

    /**
     * True when a file named like the asset is in /data/; its size and content are not checked.
     */
    public static boolean isBinExist() {
        return isFileExists(BIN_DIR + BIN_NAME);
    }

    public static boolean copyFilesFassets(Context context) {
        return copyFilesFassets(context, BIN_NAME, BIN_DIR);
    }

    /**
     * Copies the asset fileName into the folder destDir under the same name.
     */
    public static boolean copyFilesFassets(Context context, String fileName, String destDir) {
        // Creates destDir first so the FileOutputStream can open the file; an existing file with
        // that name is overwritten.
        createFolder(destDir);
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = context.getAssets().open(fileName);
            fos = new FileOutputStream(new File(destDir, fileName));
            byte[] buf = new byte[8192];
            int len;
            while ((len = is.read(buf)) > 0) {
                fos.write(buf, 0, len);
            }
            // Reached only after every chunk has been written; the streams are still closed in
            // finally.
            return true;
        } catch (IOException e) {
            DLog.e(TAG, "copyFilesFassets: " + fileName + " failed " + e.getMessage());
            // Any I/O error, including a missing asset, is logged and reported as false; a partly
            // written file stays in place.
            return false;
        } finally {
            close(is);
            close(fos);
        }
    }

    public static boolean isFileExists(String path) {
        // A null path counts as missing instead of throwing.
        return path != null && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        // False for a null path, a missing file or a failed delete; File.delete also gives false
        // for a folder that is not empty.
        return path != null && new File(path).delete();
    }

    public static void createFolder(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static boolean renameFile(String from, String to) {
        return new File(from).renameTo(new File(to));
    }

    /**
     * Deletes everything below path; with deleteSelf the folder itself goes too.
     */
    public static void deleteAllFile(String path, boolean deleteSelf) {
        File dir = new File(path);
        // Null when path is missing or is not a folder; then only the deleteSelf step runs, which
        // also removes a plain file at path.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    // Subfolders are emptied and then removed themselves; only the top folder
                    // follows deleteSelf.
                    deleteAllFile(f.getPath(), true);
                } else {
                    f.delete();
                }
            }
        }
        if (deleteSelf) {
            dir.delete();
        }
    }

    private static byte[] readByteFile(String path) {
        if (!isFileExists(path)) {
            return null;
        }
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            int off = 0;
            int len;
            // read may return fewer bytes than requested, so it loops until the array is full or
            // the stream ends; if the file shrank in the meantime, the remaining bytes stay zero.
            while (off < data.length && (len = fis.read(data, off, data.length - off)) > 0) {
                off += len;
            }
            return data;
        } catch (IOException e) {
            DLog.e(TAG, "readByteFile: " + path + " failed " + e.getMessage());
            return null;
        } finally {
            close(fis);
        }
    }

    public static boolean saveByteFile(String path, byte[] data) {
        if (path == null || data == null) {
            return false;
        }
        // Creates missing parent folders, so the first save into a new folder works.
        File parent = new File(path).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        FileOutputStream fos = null;
        try {
            // Opens without append, so an existing file is replaced.
            fos = new FileOutputStream(path);
            fos.write(data);
            return true;
        } catch (IOException e) {
            DLog.e(TAG, "saveByteFile: " + path + " failed " + e.getMessage());
            return false;
        } finally {
            close(fos);
        }
    }

    /**
     * Close errors are printed and not thrown, so they cannot replace a result that is already
     * being returned from try.
     */
    private static void close(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static byte[] readModelFile(String path) {
        return readByteFile(path);
    }

    /**
     * dir and name are joined with plain concatenation, so dir must end with a separator: dir /a/b
     * and name m give /a/bm.
     */
    public static boolean saveModelFile(byte[] model, String dir, String name) {
        return saveByteFile(dir + name, model);
    }

    /**
     * Saves the picture encrypted (AES over its Base64 text, key MagicSecret 1); readPicFile
     * gives the plain picture back. Without a key nothing is saved.
     */
    public static boolean saveEncPicFile(byte[] pic, String path) {
        if (pic == null) {
            return false;
        }
        String enc = EncryptionUtils.aesEncrypt(Base64.encodeToString(pic, Base64.NO_WRAP),
                MagicSecret.getSecretKey(PIC_KEY_INDEX));
        // The file holds the UTF-8 bytes of the encrypted string, which readPicFile turns back
        // into text.
        return enc != null && saveByteFile(path, enc.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] readPicFile(String path) {
        byte[] enc = readByteFile(path);
        if (enc == null) {
            // A missing or unreadable file gives null before any decryption is tried.
            return null;
        }
        // Reverses saveEncPicFile step by step: bytes to UTF-8 text, decrypt with the same key
        // index, then Base64 with the same NO_WRAP flag.
        String base64 = EncryptionUtils.aesDecrypt(new String(enc, StandardCharsets.UTF_8),
                MagicSecret.getSecretKey(PIC_KEY_INDEX));
        // A failed decrypt gives null; text that is not valid Base64 makes Base64.decode throw
        // IllegalArgumentException.
        return base64 == null ? null : Base64.decode(base64, Base64.NO_WRAP);
    }

    /**
     * The HiBoard version record (SmartVersionInfo as JSON), or null when none is saved.
     */
    public static String readVersionInfo() {
        byte[] data = readByteFile(VERSION_INFO_FILE);
        // Decodes the whole file as UTF-8 and does no JSON parsing here.
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public static boolean saveVersionInfo(String info) {
        // A null info gives false; otherwise the existing file is replaced.
        return info != null && saveByteFile(VERSION_INFO_FILE, info.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Writes the delay switch file with its default when it is missing, so it can be changed on
     * the device.
     */
    public static void saveDealySwitchExist() {
        // Leaves an existing file alone, so a value edited on the device survives later calls.
        if (!isFileExists(DELAY_SWITCH_FILE)) {
            // Writes the digit as text, not a binary int, so readDealySwitch can parse it.
            saveByteFile(DELAY_SWITCH_FILE, String.valueOf(DELAY_SWITCH_DEFAULT).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The delay in seconds from the switch file, -1 when it is missing or not a number.
     */
    public static int readDealySwitch() {
        byte[] data = readByteFile(DELAY_SWITCH_FILE);
        try {
            // trim drops spaces and a trailing newline, so a file holding "5\n" reads as 5; an
            // empty file makes parseInt throw, which gives -1.
            return data == null ? -1 : Integer.parseInt(new String(data, StandardCharsets.UTF_8).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
