/*
 * Static file helpers for reading and writing whole files, copying, deleting through a rename,
 * picking an unused numbered name, and unpacking a zip archive with a check on entry paths. Almost
 * every method catches its own exceptions and reports failure as null or false instead of
 * throwing. Streams are closed explicitly on success and again through closeQuietly in finally,
 * where the second close does nothing.
 */
package com.solsator.sdk.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.util.EncodingUtils;

public class FileUtils2 {


    /**
     * Pairs a name with an int offset; a negative offset marks the pair as unset.
     */
    public static class PathOffset {

        public String name;
        public int offset;

        public PathOffset(String name, int offset) {
            this.name = name;
            this.offset = offset;
        }

        public boolean isUnset() {
            return offset < 0;
        }

    }

    public static String readTextFile(String filePath) {
        String res = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
            // available() is taken as the file length and one read fills the buffer. An empty file
            // gives null, not an empty string.
            int lenght = fis.available();
            if (lenght <= 0) {
                return null;
            }
            byte[] buffer = new byte[lenght];
            fis.read(buffer);
            // Any exception, including a decoding failure, also gives null.
            res = EncodingUtils.getString(buffer, "UTF-8");
            fis.close();
        } catch (Exception e) {
            return null;
        } finally {
            closeQuietly(fis);
        }
        return res;
    }

    public static boolean copyFile(String fromFile, String toFile) {
        Logger.debug("FileUtil", new Object[]{"fromFile:" + fromFile + ", toFile"
                + toFile});
        InputStream fosfrom = null;
        OutputStream fosto = null;
        try {
            fosfrom = new FileInputStream(fromFile);
            // The target is created or truncated. If the copy fails partway, the partial file is
            // left in place and false is returned.
            fosto = new FileOutputStream(toFile);
            byte bt[] = new byte[1024];
            int c;
            while ((c = fosfrom.read(bt)) > 0) {
                fosto.write(bt, 0, c);
            }
            fosfrom.close();
            fosto.close();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            closeQuietly(fosfrom);
            closeQuietly(fosto);
        }
    }

    /**
     * 将byte[]数组数据写入文件
     *
     * @param fileName
     * @param bs
     * @return boolean 写入成功返回true，否则返回false
     */
    public static boolean writeBytesToFile(String fileName, byte[] bs) {
        boolean result = false;
        FileOutputStream fs = null;
        try {
            // Overwrites any existing file. On failure the exception is logged and false is
            // returned.
            fs = new FileOutputStream(fileName);
            fs.write(bs);
            fs.close();
            result = true;
        } catch (Exception e) {
            Log.d("writeFileData", e.getMessage(), e);
        } finally {
            closeQuietly(fs);
        }
        return result;
    }

    /**
     * 将数据以BufferedOutputStream流的方式，写入到文件中
     *
     * @param bs
     * @param fileName
     */
    public static boolean writeBufferedBytes(byte[] bs, String fileName) {
        boolean isSuccess = true;
        BufferedOutputStream bufferOutStream = null;
        FileOutputStream fileOutStream = null;
        try {
            fileOutStream = new FileOutputStream(new File(fileName));
            bufferOutStream = new BufferedOutputStream(fileOutStream);
            // Closing the buffered stream in finally flushes it into fileOutStream, and the later
            // close of fileOutStream does nothing more.
            bufferOutStream.write(bs);
        } catch (Exception e) {
            isSuccess = false;
        } finally {
            if (bufferOutStream != null) {
                try {
                    bufferOutStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileOutStream != null) {
                try {
                    fileOutStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return isSuccess;
    }

    public static byte[] readFileBytes(File file) {
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            // The whole file is gathered in memory in 1000-byte chunks; any failure returns null.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream(1000);
            byte[] buff = new byte[1000];
            int len = 0;
            while ((len = is.read(buff)) != -1) {
                buffer.write(buff, 0, len);
            }
            is.close();
            // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
            // collected bytes.
            buffer.close();
            return buffer.toByteArray();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            closeQuietly(is);
        }
    }

    public static byte[] readFileRange(File file, long fileOffset, int maxCount) {
        RandomAccessFile reader = null;
        try {
            reader = new RandomAccessFile(file, "r");
            reader.seek(fileOffset);
            // Allocates maxCount bytes and keeps whatever one read returns. Reading at or past the
            // end gives null, and a short read gives a trimmed copy: for a 10-byte file, offset 6
            // and maxCount 8, it returns 4 bytes. A negative maxCount throws
            // NegativeArraySizeException, which the IOException catch does not handle.
            byte[] buffer = new byte[maxCount];
            int count = reader.read(buffer);
            return (count == -1) ? null :
                    (count >= maxCount) ? buffer : Arrays.copyOfRange(buffer, 0, count);
        } catch (IOException e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 删除给定的文件。
     *
     * @param file
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }

        // The file is first renamed to a timestamp name in the same directory and that path is
        // deleted. If the rename fails, the temporary path does not exist, so the original stays
        // and false is returned.
        String parentPath = file.getAbsoluteFile().getParent();
        String randomPath = parentPath + File.separator + System.currentTimeMillis();

        File fileTmp = new File(randomPath);
        file.renameTo(fileTmp);

        return fileTmp.delete();
    }

    public static boolean isExistingFile(String path) {
        // A null or empty path counts as not existing.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return fileExists(path);
    }

    /**
     * 删除给定文件路径的文件
     *
     * @param path
     * @return
     */
    public static boolean deleteFileByPath(String path) {
        // A null path makes the File constructor throw NullPointerException.
        return deleteFile(new File(path));
    }

    /**
     * 从（0）开始在文件名后加上序号，直到找到不存在的文件名.
     * 如果输入为：test.jpg,则输出结果可能是：test(4).jpg
     *
     * @param fName
     * @return 可用名称
     */
    public static String generateUniqueName(String fName) {
        // fName needs a dot; otherwise idx is -1 and substring throws. For "test.jpg" the names
        // "test(0).jpg", "test(1).jpg" and so on are tried, and the first one that does not exist
        // is returned.
        int idx = fName.lastIndexOf(".");
        String ext = fName.substring(idx, fName.length());
        String preName = fName.substring(0, idx);
        String name = preName + "(0)" + ext;
        File file = new File(name);
        int pos = 1;
        while (file.exists()) {
            name = preName + "(" + pos + ")" + ext;
            file = new File(name);
            pos++;
        }
        return name;
    }

    private static boolean fileExists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * 解压zip文件
     *
     * @param dirPath
     * @param filePath
     * @return
     */
    public static boolean unzipFile(String dirPath, String filePath) {
        ZipInputStream zi = null;
        FileOutputStream fos = null;
        try {
            // The paths are joined by plain concatenation, so dirPath needs a trailing separator
            // to act as a directory.
            FileInputStream fi = new FileInputStream(dirPath + filePath);
            zi = new ZipInputStream(new BufferedInputStream(fi));
            byte[] data = new byte[1024];
            ZipEntry ze;
            // The base directory is made canonical once; an empty dirPath means the current
            // directory.
            String basePath = new File(TextUtils.isEmpty(dirPath) ? "." : dirPath)
                    .getCanonicalPath();
            while ((ze = zi.getNextEntry()) != null) {
                String name = ze.getName();
                File target = new File(dirPath + name);
                // An entry whose canonical target lies outside the base directory stops the whole
                // extraction; the IOException is caught below and false is returned, while files
                // already written remain.
                if (!isWithinDir(basePath, target)) {
                    zi.close();
                    throw new IOException("Zip entry outside target directory: " + name);
                }
                // File entries get no parent directories created here, so a file in a directory
                // that no earlier entry created makes FileOutputStream fail and the method return
                // false.
                if (ze.isDirectory()) {
                    target.mkdirs();
                } else {
                    fos = new FileOutputStream(target);
                    int count = 0;
                    while ((count = zi.read(data)) != -1) {
                        fos.write(data, 0, count);
                    }
                    fos.close();
                    zi.closeEntry();
                }
            }
            zi.close();
            // The archive is deleted only after every entry has been written.
            new File(dirPath + filePath).delete();
            return true;
        } catch (IOException ioe1) {
            ioe1.printStackTrace();
        } finally {
            closeQuietly(fos);
            closeQuietly(zi);
        }
        return false;
    }

    private static boolean isWithinDir(String basePath, File target) throws IOException {
        String targetPath = target.getCanonicalPath();
        // The separator is appended so that a base of /data/app does not accept /data/apple/x.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

    /**
     * Swallows close failures so that cleanup in finally never throws.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * 获取文件名称的扩展名
     *
     * @param fileName
     * @return 扩展名，如果不存在扩展名叫返回空字符串
     */
    public static String getFileExtension(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        // Returns the part from the last dot, dot included: "a.tar.gz" gives ".gz" and "name"
        // gives "". A dot at the start counts, so ".hidden" gives ".hidden".
        int lastIndex = fileName.lastIndexOf('.');
        if (lastIndex == -1) {
            return "";
        }
        return fileName.substring(lastIndex, fileName.length());
    }
}
