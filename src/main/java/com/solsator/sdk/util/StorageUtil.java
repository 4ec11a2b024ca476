/*
 * Finds storage locations on the device and hands out app folders under them. The primary external
 * path is read once and cached in a static field. getMountPaths builds a cached list that starts
 * with that path, adds writable mount points parsed from the mount command, and appends any
 * extraPaths that collectExternalDirs gathered from the app's external dirs. Folder getters join a
 * subpath onto the primary path, and fall back to the app cache dir when there is no primary path
 * or the folder can't be made. Space totals, the best-disk pick and the disk choice stored in
 * PreferenceStore all build on the mount list.
 */
package com.solsator.sdk.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.solsator.sdk.SolsatorSdk;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class StorageUtil {

    /**
     * Cached primary path: null means not looked up yet, empty means looked up with no mounted
     * storage, and anything else is the path itself.
     */
    private static String primaryPath;
    /**
     * Writable app external dirs on other volumes, filled by collectExternalDirs and appended each
     * time mountPaths is rebuilt.
     */
    private static ArrayList<String> extraPaths;
    /**
     * Lazily built list of storage roots; setting it to null makes the next getMountPaths call
     * scan again.
     */
    private static ArrayList<String> mountPaths;

    public static File getVelvofenDir() {
        return resolveDir(SolsatorSdk.appContext, "/Velvofen");
    }

    /**
     * Joins path onto the primary storage root and creates the folder if needed, e.g. "/Velvofen"
     * under "/storage/emulated/0" gives "/storage/emulated/0/Velvofen". With no primary path, or
     * when the folder can't be made, it returns the app's internal cache dir instead.
     */
    public static File resolveDir(Context context, String path) {
        String mountPath = getPrimaryPath();
        File dir = null;
        if (mountPath != null) {
            dir = new File(mountPath, path);
        }
        if (dir == null || !ensureDir(dir)) {
            dir = context.getCacheDir();
        }
        return dir;
    }

    /**
     * Fallback chain: the app's cache folder on external storage, used only when requested,
     * mounted and the write permission is held; then the internal cache dir; then a hand-built
     * path under /data/data, which is not created here.
     */
    public static File getExternalCacheDir(Context context, boolean useExternalDir) {
        String state = "";
        // If the state lookup throws NullPointerException, state stays empty and the external
        // branch is skipped.
        try {
            state = Environment.getExternalStorageState();
        } catch (NullPointerException e) {}

        File cacheDir = null;
        // Try external  dir
        if (useExternalDir && Environment.MEDIA_MOUNTED.equals(state)) {
            if (hasWritePermission(context)) {
                cacheDir = getAppExternalCache(context);
            }
        }
        // Get internal cache dir if external storage is not writable for some reason
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        if (cacheDir == null) {
            // Okay, let's define a new cache directory
            String cachePath = "/data/data/" + context.getPackageName() + "/cache/";
            Logger.warn("Can't define system cache directory! '%s' will be used.", cachePath);
            cacheDir = new File(cachePath);
        }
        return cacheDir;
    }

    private static boolean hasWritePermission(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @return 外存访问错误 (外存拔出、损坏等) return -1
     */
    public static long getPrimaryUsableSpace() {
        // -1 marks missing primary storage, which callers can tell apart from the 0 that
        // getAvailableBytes returns when StatFs fails on the path.
        String path = getPrimaryPath();
        if (path != null) {
            return getAvailableBytes(path);
        } else {
            return -1;
        }
    }

    /**
     * @return 外存访问错误 (外存拔出、损坏等) return -1
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static long getPrimaryFreeSpace() {
        String path = getPrimaryPath();
        if (path != null) {
            return getAvailableBytes(path);
        } else {
            return -1;
        }
    }

    private static File getAppExternalCache(Context context) {
        // Builds <primary>/Android/data/<package>/cache and returns null when it can't be created,
        // so getExternalCacheDir moves on to the internal cache.
        File dataDir = new File(new File(getPrimaryPath(), "Android"), "data");
        File appCacheDir = new File(new File(dataDir, context.getPackageName()), "cache");
        return ensureDir(appCacheDir) ? appCacheDir : null;
    }

    /**
     * Returns true when dir already exists or was just made, and false only when mkdirs fails. A
     * .nomedia file is added only to freshly created folders so media scanners skip them; failing
     * to create it still counts as success.
     */
    public static boolean ensureDir(File dir) {
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                Logger.warn("Unable to create external cache directory");
                return false;
            } else {
                File nomedia = new File(dir, ".nomedia");
                if (!nomedia.exists()) {
                    try {
                        nomedia.createNewFile();
                    } catch (IOException e) {
                        // don't care about those
                    }
                }
            }
        }
        return true;
    }

    public static File getPhotoDir() {
        return resolveDir(SolsatorSdk.appContext, "/Velvofen/photo");
    }

    public static File getCacheDir(Context context) {
        return getExternalCacheDir(context, true);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static long getAvailableBytes(String path) {
        try{
            StatFs stat = new StatFs(path);
            long blockSize, availableBlocks;
            // Available bytes are available blocks times block size, e.g. 1000 blocks of 4096
            // bytes gives 4,096,000. The long getters are used from KitKat on, and the int getters
            // on older releases.
            if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {//4.3系统后的版本
                blockSize = stat.getBlockSizeLong();
                availableBlocks = stat.getAvailableBlocksLong();
            } else {
                blockSize = stat.getBlockSize();
                availableBlocks = stat.getAvailableBlocks();
            }
            return availableBlocks * blockSize;
        } catch (IllegalArgumentException|NullPointerException e){
            return 0;
        }
    }

    //清理指定文件夹
    public static void clearDir(File dir){
        // Only direct children are deleted; File.delete fails on non-empty subfolders, so those
        // stay.
        clearChildren(dir);
    }

    //创建新的画报文件
    public static File newQuatrainFile(){
        // Only the path is built here, named by the current time in milliseconds with a .jpg
        // suffix; no file is created.
        File dir = resolveDir(SolsatorSdk.appContext, "/Velvofen/quatrain");
        String path = dir.getAbsolutePath() + "/"+System.currentTimeMillis() + ".jpg";
        return new File(path);
    }

    public static void deleteRecursively(File fileOrDirectory) {
        // Children go first because File.delete can't remove a non-empty directory; an empty or
        // unreadable listing deletes the folder at once, and delete results are not checked.
        if(fileOrDirectory.isFile()) {
            fileOrDirectory.delete();
        }else if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            if (children == null || children.length == 0) {
                fileOrDirectory.delete();
                return;
            }
            for (int i=0; i<children.length; i++) {
                deleteRecursively(children[i]);
            }
            fileOrDirectory.delete();
        }
    }

    public static File getDataDir() {
        return resolveDir(SolsatorSdk.appContext, "/Velvofen/data");
    }

    private static void clearChildren(File dir) {
        if (dir != null && dir.exists() && dir.isDirectory()) {
            for (File file : dir.listFiles()) {
                file.delete();
            }
        }
    }

    public static File getShareDir() {
        return resolveDir(SolsatorSdk.appContext, "/Velvofen/share");
    }

    public static File getFontDir() {
        return resolveDir(SolsatorSdk.appContext, "/Velvofen/font");
    }

    public static File getFilterDir() {
        File dir = resolveDir(SolsatorSdk.appContext, "/Velvofen/filter");
        // Unlike the other folder getters, this adds a .nomedia file even when the folder already
        // existed.
        createNoMediaDir(dir.getPath());
        return dir;
    }

    /**
     * 获得当前存储设备的路径
     * @return 无SD卡 return null
     */
    public static String getPrimaryPath() {
        // The first call checks the mount state and caches the result. Later calls return the
        // cached path, or null for the empty marker, without checking again, so storage mounted or
        // removed afterwards is not seen.
        if (!TextUtils.isEmpty(primaryPath)) {
            return primaryPath;
        }
        if (TextUtils.equals(primaryPath, "")) {
            return null;
        }
        if (isExternalMounted()) {
            primaryPath = android.os.Environment.getExternalStorageDirectory().toString();
            return primaryPath;
        } else {
            primaryPath = "";
            return null;
        }
    }

    /**
     * The primary storage path, or the app's own folder when there is no SD card.
     */
    public static String getPrimaryPathOrVelvofen() {
        String path = getPrimaryPath();
        // The fallback goes through resolveDir, which, with no primary storage, ends at the app's
        // internal cache dir.
        return path != null ? path : getVelvofenDir().getAbsolutePath();
    }

    private static boolean isExternalMounted() {
        String storageState = android.os.Environment.getExternalStorageState();
        return storageState.equals(android.os.Environment.MEDIA_MOUNTED);
    }

    public static int getDiskCount() {
        // Counts the cached mount list, which includes the primary path when there is one.
        int count = 0;
        List<String> paths = getMountPaths();
        if (paths != null) {
            count = paths.size();
        }
        return count;
    }

    /**
     * 获取可用空间最大的磁盘路径
     */
    public static String getBestDiskPath() {
        String bestStoragePath = null;

        List<String> paths = getMountPaths();
        if (paths == null) {
            return getPrimaryPath();
        }

        // With two or more paths, picks the one with the most available bytes, and ties keep the
        // earlier one: sizes 2 GB, 5 GB and 5 GB return the second path. With one path or none, it
        // returns the primary path.
        int size = paths.size();
        if (size > 1) {
            int maxIndex = 0;
            long maxSize = getAvailableBytes(paths.get(maxIndex));
            for (int i = maxIndex + 1; i < paths.size(); i++) {
                long temp = getAvailableBytes(paths.get(i));
                if (temp > maxSize) {
                    maxIndex = i;
                    maxSize = temp;
                }
            }
            bestStoragePath = paths.get(maxIndex);
        } else {
            bestStoragePath = getPrimaryPath();
        }
        return bestStoragePath;
    }

    public static String chooseDefaultDiskPath(){
        String defaultPath = getBestDiskPath();
        // Persists the pick so that getChosenDiskPath reuses it on later calls.
        PreferenceStore.putString("current_choose_disk_path", defaultPath);
        return defaultPath;
    }

    /**
     * 用户选择的存储路径
     */
    public static String getChosenDiskPath(){
        // An empty stored value means nothing has been chosen yet; a stored path that fails the
        // write probe, such as a removed card, is replaced with a fresh pick.
        String path = PreferenceStore.getString("current_choose_disk_path", "");
        if(TextUtils.isEmpty(path)){
            path = chooseDefaultDiskPath();
            Log.d("StorageUtil", "first choose disk path:" + path);
        }else if(!isWritable(path)){
            path = chooseDefaultDiskPath();
        }
        return path;
    }

    public static List<String> getMountPaths(){
        // Built once: the primary path first if present, then scanned mount points, then
        // extraPaths. The primary path is passed in so the scan skips it.
        if(mountPaths==null) {
            mountPaths = new ArrayList<>();
            String primaryPath = getPrimaryPath();
            if (primaryPath != null) {
                mountPaths.add(primaryPath);
            }
            scanMountPoints(mountPaths, primaryPath);
        }
        return mountPaths;
    }

    /**
     * For each mount whose album folder exists, adds the filesystem's total minus free bytes,
     * which is the whole volume's used space and not the folder's size.
     */
    public static long getTotalUsedSpace(){
        List<String> paths = getMountPaths();
        long sum = 0;
        if (paths != null && paths.size() > 0) {
            for(String path:paths){
                String albumPath = PhotoUtil.getAlbumPath(path);
                File albumFile = new File(albumPath);
                if(albumFile.exists()&&albumFile.isDirectory()) {
                    sum+=(albumFile.getTotalSpace() - albumFile.getFreeSpace());
                }
            }
        }
        return sum;
    }

    /**
     * Creates missing album folders so their volume can be measured, skips mounts where that
     * fails, and sums the bytes usable by this app on each.
     */
    public static long getTotalUsableSpace(){
        List<String> paths = getMountPaths();
        long sum = 0;
        if (paths != null && paths.size() > 0) {
            for(String path:paths){
                String albumPath = PhotoUtil.getAlbumPath(path);
                File albumFile = new File(albumPath);
                if(!albumFile.exists()){
                    if(!albumFile.mkdirs()){
                        continue;
                    }
                }
                if(albumFile.isDirectory()) {
                    sum += albumFile.getUsableSpace();
                }
            }
        }
        return sum;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void collectExternalDirs(Context context) {
        // Nothing happens below KitKat, or when the mount scan already found more than one root.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {//版本小于kitkat直接返回
            return;
        }
        List<String> paths = getMountPaths();
        if(paths!=null&&paths.size()>1){
            return;
        }
        // Clearing the cache makes the next getMountPaths rebuild the list and append the
        // extraPaths gathered here.
        mountPaths = null;// read again with the extraPaths collected below
        String primaryPath = getPrimaryPath();
        extraPaths = new ArrayList<>();
        // On Lollipop and later, media dirs are tried first; if any usable one is found, the files
        // dirs are not read. Each list is read only when it holds more than one entry.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            if(primaryPath!=null){
                File[] mediaDirs = context.getExternalMediaDirs();
                if(mediaDirs!=null&&mediaDirs.length>1) {
                    for (File file : mediaDirs) {
                        if (file != null) {
                            String mountPoint = file.getAbsolutePath();
                            // Entries under the primary path are on the primary volume and are
                            // skipped, and null entries stand for volumes that are not available.
                            if (mountPoint != null && !mountPoint.startsWith(primaryPath) && isWritable(mountPoint)) {
                                extraPaths.add(mountPoint);
                            }
                        }
                    }
                    if(!extraPaths.isEmpty()){
                        return;
                    }
                }
            }
        }
        File[] files = context.getExternalFilesDirs(null);
        if (files != null&&files.length>1) {
            for (File file : files) {
                if (file != null) {
                    String mountPoint = file.getAbsolutePath();
                    if (mountPoint != null && !mountPoint.startsWith(primaryPath) && isWritable(mountPoint)) {
                        extraPaths.add(mountPoint);
                    }
                }
            }
        }
    }

    /**
     * Creates an empty .nomedia marker in path if it is missing; an IOException, for example when
     * the folder doesn't exist, is ignored.
     */
    public static void createNoMediaDir(String path) {
        File noMedia = new File(path, ".nomedia");
        if (!noMedia.exists()) {
            try {
                noMedia.createNewFile();
            } catch (IOException e) {
                // don't care about this
            }
        }
    }

    /**
     * Probes by creating a file with a random 0–1023 suffix and then deleting it. The path counts
     * as writable when createNewFile did not throw, even if that name already existed.
     */
    private static boolean isWritable(String path){
        Random random = new Random();
        File file = new File(path+"/hehe"+random.nextInt(1024)+".xyz");
        boolean success = false;
        try {
            file.createNewFile();
            success = true;
        }catch (IOException e){
            e.printStackTrace();
        }

        if(success && file.exists()) {
            file.delete();
        }
        return success;
    }

    /**
     * 扫描挂载点
     * 通过mount命令查看挂载点列表,找出SD卡，USB设备等
     */
    private static void scanMountPoints(List<String> container, String primaryPath) {
        // One Random is shared by every duplicate check in this scan.
        Random random = new Random(); //用于测试文件命名

        Process process = null;
        InputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader bufferedReader = null;
        try {
            // Output lines look like "device mountpoint type options". For "/dev/block/vold/179:1
            // /storage/sdcard1 vfat rw", the second column /storage/sdcard1 is the candidate, and
            // "vfat" passes the fat filter.
            process = Runtime.getRuntime().exec("mount");
            fis = process.getInputStream();
            isr = new InputStreamReader(fis);
            bufferedReader = new BufferedReader(isr);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Keeps only lines naming fat, fuse or storage, then drops system and app-private
                // mounts by keyword; any line containing "data" anywhere is dropped.
                if (!(line.contains("fat") || line.contains("fuse") || line.contains("storage"))){continue;}
                if (line.contains("secure")){continue;}
                if (line.contains("asec")){continue;}
                if (line.contains("firmware")){continue;}
                if (line.contains("shell")){continue;}
                if (line.contains("obb")){continue;}
                if (line.contains("legacy")){continue;}
                if (line.contains("data")){continue;}
                String columns[] = line.split(" ");
                if (1>=columns.length) {continue;}
                String mountPath = columns[1];
                // An accepted mount point must be an existing writable directory, must not be the
                // primary path, and must not be another view of a path already in the list.
                if(mountPath.contains("/")&&!mountPath.contains("data")&&!mountPath.contains("Data")){
                    File mountFile = new File(mountPath);
                    if (mountFile.exists()&&mountFile.isDirectory()&&mountFile.canWrite()) {
                        Log.d("StorageUtil", "mountPath " + mountPath);
                        if (mountPath.equals(primaryPath)) {
                            continue;
                        }else{
                            if(isDuplicateLocation(container, mountPath, random)){
                                Log.d("StorageUtil", mountPath + " 被滤掉 可能是链接路径！ ");
                                continue;
                            }
                            container.add(mountPath);
                        }
                    }
                }
            }
            try{
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (isr != null) {
                    isr.close();
                }
                if (fis != null) {
                    fis.close();
                }
            }catch (IOException e){
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        //将从权限目录获取到的挂载点路径添加到容器中去
        if(extraPaths!=null&&!extraPaths.isEmpty()) {
            for (String path : extraPaths) {
                container.add(path);
            }
        }
    }

    /**
     * Picks a "/air_test_<n>" name not present under path, retrying up to 100 times, and returns
     * null if every try collided. The first number may be negative; retries are non-negative.
     */
    private static String pickTestName(String path, Random random){
        String name = "/air_test_" + random.nextInt();
        int count = 0;
        while ((new File(path + name)).exists() && count < 100) {
            name = "/air_test_" + random.nextInt(Integer.MAX_VALUE);
            count ++;
        }
        if(count>=100){
            return null;
        }
        return name;
    }

    /**
     * Detects aliases by creating a test file under path and looking for the same name under each
     * listed path; a match means both paths are the same storage. Failing to get a name or to
     * create the file also returns true, which drops the path. The test file is deleted afterward.
     */
    private static boolean isDuplicateLocation(List<String> container, String path, Random random) {
        boolean result = false; //是否为重复路径
        String name = pickTestName(path, random);
        if(name==null){
            Log.e("StorageUtil", "测试文件名获取失败 该路径不使用！");
            return true;
        }
        Log.d("StorageUtil", "测试文件名" + name);

        File f = new File(path + name);
        try{
            f.createNewFile();
        } catch (IOException e){
            Log.e("StorageUtil", "创建测试文件失败 该路径不使用！");
            e.printStackTrace();
            return true;
        }

        for(String existPath:container){
            if(new File(existPath+name).exists()){
                result = true;
                Log.d("StorageUtil", path + " " + existPath+" is the same location.");
                break;
            }
            result = false;
        }
        if(f.exists()){
            f.delete();
        }
        return result;
    }

}
