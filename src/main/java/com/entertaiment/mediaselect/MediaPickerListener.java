package com.entertaiment.mediaselect;

/**
 * Callback handed to the picker before it starts. The result itself comes back through
 * onActivityResult under "image_uris", so the app needs no method here.
 */
public class MediaPickerListener {
}
