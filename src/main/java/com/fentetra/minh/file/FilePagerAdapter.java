package com.fentetra.minh.file;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fentetra.cleaner.R;
import com.fentetra.minh.support.PagerSlidingTabStrip;

//This class is used to define ot arrange how the diffrences view of context will be on the viewpager in the file page.
public class FilePagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.PageIconProvider{
    private int[] icons ={R.drawable.image, R.drawable.video, R.drawable.music, R.drawable.text, R.drawable.apk, R.drawable.another};

    public FilePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    //the array icon of each of section in viewpager
    @Override
    public int getPageIcon(int position) {
        return icons[position];
    }

    //number of page on the viewpager
    @Override
    public int getCount() {
        return 6;
    }

    @Override
    public Fragment getItem(int pos) {
        Fragment f = null;

        //each of position will be shown some information of type of content
        switch(pos) {
            case 0:
                f = new ImagePage(); // view of images
                break;
            case 1:
                f = new VideoPage(); // view of videos
                break;
            case 2:
                f = new MusicPage(); // view of musics
                break;
            case 3:
                f = new TextPage(); // view of texts
                break;
            case 4:
                f = new ApkPage(); // view of apks
                break;
            case 5:
                f = new AnotherPage(); // view of others
                break;
        }
        return f;
    }

    //the title of each of page in the viewpager
    @Override
    public CharSequence getPageTitle(int position) {
        String title = null;
        switch (position) {
            case 0:
                title = "Image";
                break;
            case 1:
                title = "Video";
                break;
            case 2:
                title = "Music";
                break;
            case 3:
                title = "File";
                break;
            case 4:
                title = "Apk";
                break;
            case 5:
                title = "Others";
                break;
        }
        return title;
    }
}
