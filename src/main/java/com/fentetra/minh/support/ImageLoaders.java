package com.fentetra.minh.support;

import android.app.Activity;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

//Loads images into views through Universal Image Loader, set up once for the whole app.
//With no options given, the loader's default display options are used.
public class ImageLoaders {
    private DisplayImageOptions options;

    public ImageLoaders(Activity activity, DisplayImageOptions options) {
        this.options = options;
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity.getApplicationContext()));
        }
    }

    public void displayImage(String uri, ImageView imageView) {
        ImageLoader.getInstance().displayImage(uri, imageView, options);
    }
}
