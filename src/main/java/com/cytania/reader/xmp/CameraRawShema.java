package com.cytania.reader.xmp;

/**
 * XMP schema for raw conversion settings.
 */
public class CameraRawShema extends XMPShema {
    /**
     * Shared instance, created when the class is first loaded.
     */
    public static final CameraRawShema CAMERA_RAW_SHEMA = new CameraRawShema();

    CameraRawShema() {
        super("http://ns.adobe.com/camera-raw-settings/1.0/", "crs", "Camera Raw");
    }
}
