/*
 * Implements CameraController on top of android.hardware.Camera and is also the object the camera
 * calls back for autofocus, errors, zoom, pictures and preview frames. openCamera releases any
 * previous camera, opens the chosen id and caches its Camera.Parameters. The chainable setters
 * only edit that cache, and nothing reaches the device until commitParameters, setZoom, chooseSize
 * or setParameters writes it and reloads the cache. Most device calls return early when no camera
 * is open and swallow exceptions, so failures surface only through ErrorListener or through null
 * and default return values. openCamera, releaseCamera and stopPreview synchronize on this
 * instance.
 */
package me.velvofen.camera2.camera;

import android.annotation.TargetApi;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.Location;
import android.media.MediaRecorder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@TargetApi(14)
class CameraHelperBase implements Camera.AutoFocusCallback, Camera.ErrorCallback, Camera.OnZoomChangeListener, Camera.PictureCallback, Camera.PreviewCallback, CameraController
{
    private final Context context;
    /**
     * Null whenever no camera is open; most device calls return early when it is.
     */
    private Camera camera = null;
    /**
     * Local copy of the device parameters that the setters edit; it survives releaseCamera and is
     * replaced when a later open, commit or chooseSize reloads it.
     */
    private Camera.Parameters parameters = null;
    /**
     * Filled lazily by getCameraInfo and reset by setCameraId, so switching ids reloads facing and
     * orientation.
     */
    private CameraDeviceInfo cameraInfo = null;
    private CameraController.AutoFocusListener autoFocusListener;
    private CameraController.ErrorListener errorListener;
    /**
     * Set by a focus-first takePicture; onAutoFocus clears it and captures, so a picture is taken
     * only once per request.
     */
    private boolean capturePending;
    /**
     * Only ever set to true, so onError tries a reopen once per helper object and later errors go
     * straight to onRuntimeError.
     */
    private boolean errorRecovered;
    private CameraController.PreviewFrameListener previewListener;
    private CameraController.PictureListener pictureListener;
    /**
     * Passed to takePicture only while shutterEnabled is true; its body is empty, so the only
     * effect is whether a shutter callback is registered at all.
     */
    protected final Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback()
    {
        public void onShutter()
        {
        }
    };
    protected boolean shutterEnabled = true;
    private byte[] previewBuffer;
    private int cameraId;
    private CameraController.ZoomListener zoomListener;

    // Picks the size with the closest height among those within 0.1 of the target ratio,
    // falling back to the closest height regardless of ratio.
    private static Camera.Size findBestSize(List<Camera.Size> sizes, double targetRatio, int targetWidth, int targetHeight, int maxSizeToKeep)
    {
        Camera.Size bestSize = null;
        if (sizes == null)
            return bestSize;
        double minDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes)
        {
            if (size == null)
                continue;
            // A non-positive maxSizeToKeep disables the cap; otherwise sizes with either side
            // above it are skipped in both passes.
            if (maxSizeToKeep > 0 && (size.width > maxSizeToKeep || size.height > maxSizeToKeep))
                continue;
            double ratio = (double) size.width / size.height;
            // Ratios within 0.1 of the target count as matching: for a 16:9 target of 1.778,
            // 1920x1080 passes while 1440x1080 at 1.333 does not.
            if (Math.abs(ratio - targetRatio) > 0.1D)
                continue;

            // Strict less-than keeps the first of equally close heights, so on lists sorted
            // largest area first the larger size wins; target height 1080 prefers 1920x1080 (diff
            // 0) over 1280x720 (diff 360).
            if (Math.abs(size.height - targetHeight) < minDiff)
            {
                bestSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }
        // The fallback ignores the ratio but still honours the cap; null comes back only when the
        // list is empty or every size is null or over the cap.
        if (bestSize == null)
        {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes)
            {
                if (size == null)
                    continue;
                if (maxSizeToKeep > 0 && (size.width > maxSizeToKeep || size.height > maxSizeToKeep))
                    continue;
                if (Math.abs(size.height - targetHeight) < minDiff)
                {
                    bestSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return bestSize;
    }

    /**
     * Returns the mode after current, wrapping at the end; an unknown or null current restarts at
     * the first entry, and fewer than two modes gives null. Example: [off, on, auto] with current
     * auto gives index (2+1)%3 = 0, so off.
     */
    private static String nextValue(List<String> modes, String current)
    {
        if (modes == null)
            return null;
        if (modes.size() <= 1)
            return null;
        int index = modes.indexOf(current);
        if (index != -1)
            index = (index + 1) % modes.size();
        else
            index = 0;
        return modes.get(index);
    }

    /**
     * Keeps the preferred values the device supports, in the caller's order rather than the
     * device's, and drops nulls; returns null instead of an empty list. Example: supported [auto,
     * on, off, torch] and preferred (off, on, red-eye) give [off, on].
     */
    private static List<String> supportedSubset(List<String> supported, String... preferred)
    {
        if (supported == null && preferred == null)
            return null;
        if (supported != null && supported.isEmpty() && preferred == null)
            return null;
        List subset = new ArrayList();
        for (String pref : preferred)
            if (pref != null)
                if (supported != null)
                    if (supported.contains(pref))
                        subset.add(pref);
        if (subset.isEmpty())
            return null;
        return subset;
    }

    /**
     * Maps each FocusArea to a Camera.Area with the same rectangle and weight; null or empty input
     * yields null, not an empty list.
     */
    protected static List<Camera.Area> toCameraAreas(List<CameraController.FocusArea> areas)
    {
        if (areas == null || areas.isEmpty())
            return null;
        List cameraAreas = new ArrayList(areas.size());
        for (CameraController.FocusArea area : areas)
            cameraAreas.add(new Camera.Area(area.area, area.weight));
        return cameraAreas;
    }

    public CameraHelperBase(Context context)
    {
        this.context = context;
    }

    /**
     * Unlike the plain setters this commits at once, which also sends any other staged edits; with
     * no usable next mode it changes nothing and returns null.
     */
    private String applyNextFlashMode(List<String> flashModes)
    {
        String newMode = nextValue(flashModes, getFlashMode());
        if (newMode != null)
            setFlashMode(newMode).commitParameters();
        return newMode;
    }

    /**
     * The result arrives in onAutoFocus; unless a capture is pending, that only notifies the
     * autofocus listener.
     */
    public void startAutoFocus()
    {
        if (this.camera == null)
            return;
        try
        {
            this.camera.autoFocus(this);
        } catch (Exception e)
        {
        }
    }

    public void lock()
    {
        if (this.camera == null)
        {
            return;
        }

        try
        {
            this.camera.lock();
        } catch (Exception e) {
        }
    }

    /**
     * Hands the camera to another user such as MediaRecorder; lock takes it back.
     */
    public void unlock()
    {
        if (this.camera == null)
            return;
        try
        {
            this.camera.unlock();
        } catch (Exception e) {
        }
    }

    /**
     * Returns an empty list rather than null when nothing is cached, unlike the other size
     * getters, and does not sort.
     */
    public List<Camera.Size> getSupportedVideoSizes()
    {
        if (this.parameters == null)
            return new ArrayList();
        return this.parameters.getSupportedVideoSizes();
    }

    public void commitParameters()
    {
        if (this.camera == null)
            return;
        if (this.parameters == null)
            return;
        Log.i("CameraHelperBase", "Parameters >> Camera");
        try
        {
            this.camera.setParameters(this.parameters);
        } catch (Exception e)
        {
        }
        // The reload runs even when the write failed, so a rejected change is replaced by the
        // device's current values instead of lingering in the cache.
        try
        {
            this.parameters = this.camera.getParameters();
        }
        catch (Exception e) {
        }
    }

    protected void checkCameraDisabled() throws CameraDisabledException
    {
        // Passing null asks about all device admins, so any active policy disabling the camera
        // stops openCamera before Camera.open is tried.
        DevicePolicyManager policyManager = (DevicePolicyManager) getContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (policyManager.getCameraDisabled(null))
            throw new CameraDisabledException();
    }

    public List<Camera.Size> getSupportedPictureSizes()
    {
        if (this.parameters == null)
            return null;
        List sizes = this.parameters.getSupportedPictureSizes();
        if (sizes == null)
            return null;
        // Sorted largest area first, which findBestSize relies on to prefer the bigger of two
        // equally close heights.
        Collections.sort(sizes, new AreaSizeComparator());
        return sizes;
    }

    public List<String> getSupportedFlashModes()
    {
        if (this.parameters == null)
            return null;
        return this.parameters.getSupportedFlashModes();
    }

    protected final Context getContext()
    {
        return this.context;
    }

    protected final Camera getCamera()
    {
        return this.camera;
    }

    public int getCameraCount()
    {
        return Camera.getNumberOfCameras();
    }

    public List<String> filterFlashModes(String... preferredModes)
    {
        return supportedSubset(getSupportedFlashModes(), preferredModes);
    }

    /**
     * maxSizeToKeep serves as both cap and target width, with target height derived from the
     * ratio: ratio 4/3 and 2048 give target height 1536, so the 4:3 size whose height is nearest
     * 1536 with both sides within 2048 is staged. Only the cache changes until a commit.
     */
    public final CameraController setPictureSizeByRatio(double target, int maxSizeToKeep)
    {
        List picSizes = getSupportedPictureSizes();
        if (picSizes != null)
        {
            Camera.Size size = findBestSize(picSizes, target, maxSizeToKeep, (int) (maxSizeToKeep / target), maxSizeToKeep);
            if ((size != null) && (this.parameters != null))
                this.parameters.setPictureSize(size.width, size.height);
        }
        return this;
    }

    public CameraController setPreviewFpsRange(int minFps, int maxFps)
    {
        if (this.parameters != null)
            this.parameters.setPreviewFpsRange(minFps, maxFps);
        return this;
    }

    public CameraController setLocation(Location location)
    {
        if (this.parameters == null)
            return this;
        // Old GPS tags are dropped first, and the timestamp defaults to now in seconds until a fix
        // supplies its own.
        this.parameters.removeGpsData();
        this.parameters.setGpsTimestamp(System.currentTimeMillis() / 1000L);
        if (location != null)
        {
            double gpsLat = location.getLatitude();
            double gpsLong = location.getLongitude();
            // A fix at exactly 0,0 is treated as no position, leaving only the timestamp.
            if ((gpsLat != 0.0D) || (gpsLong != 0.0D))
            {
                Log.d("CameraHelperBase", "Set gps location");
                this.parameters.setGpsLatitude(gpsLat);
                this.parameters.setGpsLongitude(gpsLong);
                // The provider name, upper-cased, becomes the GPS processing method; an unknown
                // altitude is written as 0.
                if (!TextUtils.isEmpty(location.getProvider()))
                    this.parameters.setGpsProcessingMethod(location.getProvider().toUpperCase());
                if (location.hasAltitude())
                    this.parameters.setGpsAltitude(location.getAltitude());
                else
                    this.parameters.setGpsAltitude(0.0D);
                // Location time is in milliseconds and is converted to seconds; a zero time keeps
                // the current-time stamp.
                if (location.getTime() != 0L)
                {
                    long utcTime = location.getTime() / 1000L;
                    this.parameters.setGpsTimestamp(utcTime);
                }
            }
        }
        return this;
    }

    public CameraController setAntibanding(String antibanding)
    {
        if (this.parameters != null)
            this.parameters.setAntibanding(antibanding);
        return this;
    }

    public CameraController setFocusAreas(List<CameraController.FocusArea> focusAreas)
    {
        if (this.parameters != null)
            this.parameters.setFocusAreas(toCameraAreas(focusAreas));
        return this;
    }

    /**
     * Calling with no arguments gives an empty list, which toCameraAreas turns into null.
     */
    public CameraController setFocusAreas(CameraController.FocusArea... focusAreas)
    {
        return setFocusAreas(Arrays.asList(focusAreas));
    }

    /**
     * Because releaseCamera clears all listeners, an ErrorListener or AutoFocusListener set while
     * a previous camera was open must be set again after this call.
     */
    public void openCamera(int cameraId)
    {
        // Called before taking the lock; releaseCamera synchronizes on this itself.
        releaseCamera();
        synchronized (this)
        {
            Log.i("CameraHelperBase", "openCamera");
            // The id is recorded and cached camera info cleared before opening, so failures are
            // reported with the requested id.
            setCameraId(cameraId);
            try
            {
                checkCameraDisabled();
                // With a single camera the no-argument Camera.open is used, which opens the first
                // back-facing camera and returns null if there is none; the requested id is then
                // ignored.
                if (getCameraCount() > 1)
                    this.camera = Camera.open(cameraId);
                else
                    this.camera = Camera.open();
            } catch (CameraDisabledException e)
            {
                if (this.errorListener != null)
                    this.errorListener.onOpenFailed(this.cameraId);
                return;
            } catch (RuntimeException e) {
                if (this.errorListener != null)
                    this.errorListener.onRuntimeError(this.cameraId);
                return;
            }
            try
            {
                // If getParameters throws here the camera is open but uncached, and isCameraOpen
                // reports false.
                if (this.camera != null)
                {
                    this.camera.setErrorCallback(this);
                    this.parameters = this.camera.getParameters();
                }
            } catch (Exception e) {
            }
        }
    }

    public final void chooseSize(int width, int height, int maxSizeToKeep)
    {
        if (this.camera == null)
            return;
        List previewSizes = getSupportedPreviewSizes();
        List pictureSizes = getSupportedPictureSizes();
        if ((previewSizes == null) || (pictureSizes == null))
            return;
        Configuration configuration = getContext().getResources().getConfiguration();
        // Portrait views are swapped into landscape terms: a 1080x1920 portrait view becomes
        // 1920x1080, ratio 1.778.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            int tmp = width;
            width = height;
            height = tmp;
        }
        double ratio = (double) width / height;

        // The picture target is 10000 wide and 10000/ratio high with no cap (5625 for 1.778), so
        // among matching ratios the tallest size is chosen whenever all are below that height.
        Camera.Size pictureSize = findBestSize(pictureSizes, ratio, 10000, (int) (10000 / ratio), 0);
        // The preview target is the view's own size, capped by maxSizeToKeep.
        Camera.Size previewSize = findBestSize(previewSizes, ratio, width, height, maxSizeToKeep);
        if ((previewSize != null) && (pictureSize != null))
            try
            {
                // Fresh parameters are read from the device, so uncommitted edits in the cache are
                // dropped when the result is reloaded.
                Camera.Parameters parameters = this.camera.getParameters();
                parameters.setPictureSize(pictureSize.width, pictureSize.height);
                parameters.setPreviewSize(previewSize.width, previewSize.height);
                this.camera.setParameters(parameters);
                this.parameters = this.camera.getParameters();
            } catch (Exception e) {
            }
    }

    public void setParameters(Camera.Parameters p)
    {
        if (this.camera == null)
            return;
        if (p == null)
            return;
        try
        {
            // Like chooseSize, the cache is then replaced with what the device reports, discarding
            // any staged edits.
            this.camera.setParameters(p);
            this.parameters = this.camera.getParameters();
        }
        catch (Exception e) {
        }
    }

    protected void capturePicture(Camera camera)
    {
        if (camera == null)
            return;
        // The preview callback is removed before capture; only the JPEG callback is set, with raw
        // and postview left null.
        camera.setPreviewCallback(null);
        camera.takePicture(this.shutterEnabled ? this.shutterCallback : null, null, null, this);
    }

    /**
     * The camera stays unlocked for the recorder until lock is called.
     */
    public void bindRecorder(MediaRecorder recorder)
    {
        if (this.camera == null) {
            return;
        }

        try
        {
            // MediaRecorder needs the camera unlocked before setCamera; if either call throws, the
            // recorder stays unbound with no report.
            this.camera.unlock();
            recorder.setCamera(this.camera);
        }
        catch (Exception e)
        {
        }
    }

    public void setPreviewDisplay(SurfaceHolder holder)
    {
        if (this.camera == null)
            return;
        try
        {
            this.camera.setPreviewDisplay(holder);
        } catch (Exception e) {
        }
    }

    public void setPreviewTexture(Object texture)
    {
        if (this.camera == null)
            return;
        try
        {
            // A non-SurfaceTexture argument fails the cast inside the try and is ignored like any
            // other error.
            this.camera.setPreviewTexture((SurfaceTexture) texture);
        } catch (Exception e) {
        }
    }

    public void setAutoFocusListener(CameraController.AutoFocusListener listener)
    {
        this.autoFocusListener = listener;
    }

    /**
     * No-op at this level; CameraHelperApi16 registers the platform callback.
     */
    public void setAutoFocusMoveListener(CameraController.AutoFocusMoveListener listener)
    {
    }

    public void setErrorListener(CameraController.ErrorListener listener)
    {
        this.errorListener = listener;
    }

    protected final void setPictureListener(CameraController.PictureListener listener)
    {
        this.pictureListener = listener;
    }

    public void takePicture(CameraController.PictureListener listener, boolean takeWhenFocused)
    {
        if (this.camera == null)
            return;
        try
        {
            // The listener is stored before either path so onPictureTaken can deliver to it.
            setPictureListener(listener);
            if (takeWhenFocused)
            {
                // The capture then happens in onAutoFocus whether focusing succeeded or not.
                this.capturePending = true;
                this.camera.autoFocus(this);
            } else {
                capturePicture(this.camera);
            }
        }
        catch (Exception e) {
            // Clearing the flag keeps a later, unrelated autofocus result from triggering a
            // capture.
            this.capturePending = false;
        }
    }

    public boolean setShutterEnabled(boolean enabled)
    {
        // Only chooses whether capturePicture passes the shutter callback; false signals that the
        // platform shutter sound was not changed.
        this.shutterEnabled = enabled;
        return false;
    }

    public final int getCameraId()
    {
        return this.cameraId;
    }

    public String switchFlashMode(String... modes)
    {
        // Example: modes (off, auto, on) on a device offering off and on filter to [off, on]; with
        // current mode off the next is on, which is committed at once and returned.
        return applyNextFlashMode(filterFlashModes(modes));
    }

    public CameraController setColorEffect(String colorEffect)
    {
        if (this.parameters != null)
            this.parameters.setColorEffect(colorEffect);
        return this;
    }

    public CameraController setMeteringAreas(List<CameraController.FocusArea> areas)
    {
        if (this.parameters != null)
            this.parameters.setMeteringAreas(toCameraAreas(areas));
        return this;
    }

    public CameraController setAutoWhiteBalanceLock(boolean lock)
    {
        if (this.parameters != null)
            this.parameters.setAutoWhiteBalanceLock(lock);
        return this;
    }

    public CameraController setMeteringAreas(CameraController.FocusArea... meteringAreas)
    {
        return setMeteringAreas(Arrays.asList(meteringAreas));
    }

    public void setDisplayOrientation(int rotation)
    {
        if (this.camera == null)
        {
            return;
        }

        try
        {
            this.camera.setDisplayOrientation(rotation);
        } catch (Exception e) {
        }
    }

    public void logParameters(Camera.Parameters parameters)
    {
        if (parameters == null)
            return;
        // flatten yields key=value pairs joined by ';'; they are sorted and de-duplicated through
        // the TreeSet, then logged in chunks.
        String flat = parameters.flatten();
        if (flat == null)
            return;
        Set params = new TreeSet();
        String[] split = flat.split(";");
        params.addAll(Arrays.asList(split));
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        Iterator itr = params.iterator();
        while (itr.hasNext())
        {
            String param = (String) itr.next();
            // A chunk is flushed before it would pass 2048 characters; a single entry longer than
            // that is still logged whole.
            if (builder.length() + param.length() > 2048)
            {
                Log.i("CameraHelperBase", "Parameters: " + builder.toString());
                builder = new StringBuilder();
            }
            builder.append(param);
            if (itr.hasNext())
                builder.append(", ");
        }
        builder.append("]");
        Log.i("CameraHelperBase", "Parameters: " + builder.toString());
    }

    public CameraController.CameraDeviceInfo getCameraInfo()
    {
        // Built once per camera id; if Camera.getCameraInfo throws, the returned object keeps
        // default zeros, which reads as a back-facing camera at 0 degrees.
        if (this.cameraInfo == null)
        {
            this.cameraInfo = new CameraController.CameraDeviceInfo();
            try
            {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(getCameraId(), info);
                this.cameraInfo.facing = info.facing;
                this.cameraInfo.orientation = info.orientation;
                this.cameraInfo.mirror = false;
            }
            catch (Exception e)
            {
            }
        }
        return this.cameraInfo;
    }

    public final CameraController setPictureFormat(int format)
    {
        if (this.parameters != null)
            this.parameters.setPictureFormat(format);
        return this;
    }

    public CameraController setFlashMode(String flashMode)
    {
        if (this.parameters != null)
            this.parameters.setFlashMode(flashMode);
        return this;
    }

    public CameraController setAutoExposureLock(boolean lock)
    {
        if (this.parameters != null)
            this.parameters.setAutoExposureLock(lock);
        return this;
    }

    public Camera.Parameters getParameters(boolean useCache)
    {
        // A false useCache always asks the device, and so does a true one with nothing cached;
        // null means no camera or a failed query.
        if ((useCache) && (this.parameters != null))
            return this.parameters;
        try
        {
            if (this.camera != null)
                return this.camera.getParameters();
        }
        catch (Exception e) {
        }
        return null;
    }

    public CameraController setJpegQuality(int quality)
    {
        if (this.parameters != null)
            this.parameters.setJpegQuality(quality);
        return this;
    }

    public CameraController setFocusMode(String focusMode)
    {
        if (this.parameters != null)
            this.parameters.setFocusMode(focusMode);
        return this;
    }

    public final boolean isFrontCamera()
    {
        CameraDeviceInfo info = getCameraInfo();
        return (info != null) && (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public CameraController setRotation(int rotation)
    {
        if (this.parameters != null)
            this.parameters.setRotation(rotation);
        return this;
    }

    public CameraController setSceneMode(String sceneMode)
    {
        if (this.parameters != null)
            this.parameters.setSceneMode(sceneMode);
        return this;
    }

    public final boolean isCameraOpen()
    {
        return (this.camera != null) && (this.parameters != null);
    }

    public int getNextCameraId()
    {
        // Ids are capped to 0 and 1 even when more cameras exist: with three cameras and id 1 the
        // result is (1+1)%2 = 0, and a single camera always gives 0.
        int maxCameras = getCameraCount();
        if (maxCameras > 2)
            maxCameras = 2;
        if (maxCameras > 1)
            return (this.cameraId + 1) % maxCameras;
        return 0;
    }

    public CameraController setExposureCompensation(int step)
    {
        if (this.parameters != null)
        {
            this.parameters.setExposureCompensation(step);
        }
        return this;
    }

    public CameraController setWhiteBalance(String whiteBalance)
    {
        if (this.parameters != null)
            this.parameters.setWhiteBalance(whiteBalance);
        return this;
    }

    /**
     * Listeners are cleared and camera is set to null even if release throws. The cached
     * parameters are kept, which is why isCameraOpen also checks camera.
     */
    public final void releaseCamera()
    {
        synchronized (this)
        {
            Log.i("CameraHelperBase", "releaseCamera");
            if (this.camera == null)
                return;
            try
            {
                this.camera.setPreviewTexture(null);
                this.camera.setPreviewCallback(null);
                this.camera.setErrorCallback(null);
                this.camera.setZoomChangeListener(null);
                this.autoFocusListener = null;
                this.pictureListener = null;
                this.previewListener = null;
                this.errorListener = null;
                this.camera.release();
            }
            catch (Exception e)
            {
            }
            finally
            {
                this.camera = null;
            }
        }
    }

    public void setZoom(int value)
    {
        if (this.parameters == null)
            return;
        this.parameters.setZoom(value);
        // Unlike the other setters, zoom is committed immediately, which also pushes any other
        // staged edits.
        commitParameters();
    }

    /**
     * Combines display rotation with sensor orientation, mirroring front cameras. Example: front
     * sensor 270 with display 0 gives (360-270)%360 = 90; back sensor 90 with display 90 gives
     * (90-90+360)%360 = 0.
     */
    public int getPreviewRotation()
    {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int deg = 0;
        switch (windowManager.getDefaultDisplay().getRotation())
        {
            case Surface.ROTATION_90:
                deg = 90;
                break;
            case Surface.ROTATION_180:
                deg = 180;
                break;
            case Surface.ROTATION_270:
                deg = 270;
                break;
            case Surface.ROTATION_0:
            default:
                deg = 0;
        }
        // getCameraInfo always returns an object, so no null check is needed here.
        CameraDeviceInfo info = getCameraInfo();
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
        {
            int angle = (info.orientation + deg) % 360;
            return (360 - angle) % 360;
        }

        return (info.orientation - deg + 360) % 360;
    }

    protected final void setCameraId(int cameraId)
    {
        // Clearing cameraInfo forces getCameraInfo to reload for the new id.
        this.cameraInfo = null;
        this.cameraId = cameraId;
    }

    /**
     * Same as the preview rotation but without mirroring for front cameras: front sensor 270 with
     * display 0 gives 270 here versus 90 for preview.
     */
    public int getPictureRotation()
    {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int deg = 0;
        switch (windowManager.getDefaultDisplay().getRotation())
        {
            case Surface.ROTATION_90:
                deg = 90;
                break;
            case Surface.ROTATION_180:
                deg = 180;
                break;
            case Surface.ROTATION_270:
                deg = 270;
                break;
            case Surface.ROTATION_0:
            default:
                deg = 0;
        }
        CameraDeviceInfo info = getCameraInfo();
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            return (info.orientation + deg) % 360;
        return (info.orientation - deg + 360) % 360;
    }

    public void startPreview()
    {
        if (this.camera == null)
            return;
        try
        {
            this.camera.startPreview();
        } catch (Exception e) {
        }
    }

    public final void stopPreview()
    {
        synchronized (this)
        {
            Log.i("CameraHelperBase", "stopPreview");
            if (this.camera != null)
            {
                try
                {
                    this.camera.setPreviewCallback(null);
                    this.camera.stopPreview();
                } catch (Exception e) {
                }
            }
        }
    }

    public final void cancelAutoFocus()
    {
        if (this.camera == null) {
            return;
        }

        try
        {
            this.camera.cancelAutoFocus();
        } catch (Exception e) {
        }
    }

    public List<Camera.Size> getSupportedPreviewSizes()
    {
        if (this.parameters == null)
            return null;
        List sizes = this.parameters.getSupportedPreviewSizes();
        if (sizes == null)
            return null;
        // Sorted largest first like picture sizes, since chooseSize passes this list to
        // findBestSize.
        Collections.sort(sizes, new AreaSizeComparator());
        return sizes;
    }

    public final Camera.Size getPreviewSize()
    {
        if (this.parameters == null)
            return null;
        return this.parameters.getPreviewSize();
    }

    public final Camera.Size getPictureSize()
    {
        if (this.parameters == null)
            return null;
        return this.parameters.getPictureSize();
    }

    public final void onAutoFocus(boolean success, Camera camera)
    {
        // The listener hears every result first; a pending capture then runs regardless of
        // success.
        if (this.autoFocusListener != null)
            this.autoFocusListener.onFocusChanged(success, this);
        if (this.capturePending)
        {
            // Cleared before capturing so each focus-first request yields one takePicture.
            this.capturePending = false;
            capturePicture(camera);
        }
    }

    public void onError(int error, Camera camera)
    {
        // The first error with a camera releases it and reopens the same id; once errorRecovered
        // is set, or with no camera, onRuntimeError is called instead. openCamera reports its own
        // open failures without throwing, so onReopenFailed fires only when release or openCamera
        // throws.
        if ((this.errorRecovered) || (camera == null))
        {
            if (this.errorListener != null)
                this.errorListener.onRuntimeError(this.cameraId);
            return;
        }
        this.errorRecovered = true;
        try
        {
            camera.release();
            openCamera(this.cameraId);
        } catch (Exception e) {
            if (this.errorListener != null)
                this.errorListener.onReopenFailed(this.cameraId);
        }
    }

    public final void onPictureTaken(byte[] data, Camera camera)
    {
        if (this.pictureListener == null)
            return;
        this.pictureListener.onCaptured(data, this);
        // Delivery is one-shot: the listener is cleared, so a later picture callback without a new
        // takePicture is dropped.
        this.pictureListener = null;
    }

    public void onPreviewFrame(byte[] data, Camera camera)
    {
        if (this.previewListener != null)
            this.previewListener.onFrame(data, this);
        if ((this.previewBuffer == null) || (this.camera == null))
            return;
        this.camera.addCallbackBuffer(this.previewBuffer);
    }

    public void onZoomChange(int zoomValue, boolean stopped, Camera camera)
    {
        if (this.zoomListener != null)
            this.zoomListener.onZoomChanged(zoomValue, stopped, this);
    }

    public String getFlashMode()
    {
        // Returns off when nothing is cached, so switchFlashMode then moves to the entry after
        // off, or to the first entry if off is not offered.
        if (this.parameters == null)
            return Camera.Parameters.FLASH_MODE_OFF;
        return this.parameters.getFlashMode();
    }

    public String getFocusMode()
    {
        if (this.parameters == null)
            return Camera.Parameters.FOCUS_MODE_AUTO;
        return this.parameters.getFocusMode();
    }

    public List<String> getSupportedFocusModes()
    {
        if (this.parameters == null)
            return null;
        return this.parameters.getSupportedFocusModes();
    }

    public boolean isZoomSupported()
    {
        // These capability getters report 0, false or null when nothing is cached, so an unopened
        // camera looks like one with no zoom, focus areas or locks.
        if (this.parameters == null)
            return false;
        return this.parameters.isZoomSupported();
    }

    public int getMaxZoom()
    {
        if (this.parameters == null)
            return 0;
        return this.parameters.getMaxZoom();
    }

    public List<Integer> getZoomRatios()
    {
        if (this.parameters == null)
            return null;
        return this.parameters.getZoomRatios();
    }

    public int getZoom()
    {
        if (this.parameters == null)
            return 0;
        return this.parameters.getZoom();
    }

    public int getMaxFocusAreas()
    {
        if (this.parameters == null)
            return 0;
        return this.parameters.getMaxNumFocusAreas();
    }

    public int getMaxMeteringAreas()
    {
        if (this.parameters == null)
            return 0;
        return this.parameters.getMaxNumMeteringAreas();
    }

    public boolean isAutoExposureLockSupported()
    {
        if (this.parameters == null)
            return false;
        return this.parameters.isAutoExposureLockSupported();
    }

    public boolean isAutoWhiteBalanceLockSupported()
    {
        if (this.parameters == null)
            return false;
        return this.parameters.isAutoWhiteBalanceLockSupported();
    }

    // Sorts sizes by area, largest first; nulls go last.
    public static final class AreaSizeComparator
            implements Comparator
    {
        public int compare(Object a, Object b)
        {
            return compareAreas((Camera.Size) a, (Camera.Size) b);
        }

        public int compareAreas(Camera.Size a, Camera.Size b)
        {
            if ((a == null) && (b == null))
                return 0;
            if (a == null)
                return 1;
            if (b == null)
                return -1;
            // Areas are int products of width and height; equal areas compare as 0, and since
            // Collections.sort is stable such sizes keep their original order.
            int areaA = a.width * a.height;
            int areaB = b.width * b.height;
            if (areaA < areaB)
                return 1;
            if (areaA > areaB)
                return -1;
            return 0;
        }
    }
}
