package me.velvofen.camera2.camera;

public final class ControllerFactory
{
    /**
     * The texture name is passed straight to a new CameraTexture.
     */
    public static TextureSource create(int textureName)
    {
        return new CameraTexture(textureName);
    }
}
