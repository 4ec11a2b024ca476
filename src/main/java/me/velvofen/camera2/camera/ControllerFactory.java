package me.velvofen.camera2.camera;

public final class ControllerFactory
{
    /**
     * Every type is passed straight to a new CameraTexture.
     */
    public static TextureSource create(int type)
    {
        return new CameraTexture(type);
    }
}
