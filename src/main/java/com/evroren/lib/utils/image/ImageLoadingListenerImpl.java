package com.evroren.lib.utils.image;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * An image loading listener that does nothing, so callers override only what they need.
 */
public class ImageLoadingListenerImpl extends SimpleImageLoadingListener {
}
