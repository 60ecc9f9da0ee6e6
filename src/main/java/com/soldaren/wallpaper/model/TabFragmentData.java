/*
 * Describes one tab: an id, a title, an optional statistics name and icon settings, and the
 * fragment shown. The fragment is either given ready-made or created on demand through a
 * LazyInstantiate factory the first time getInstance is called.
 */
package com.soldaren.wallpaper.model;

import androidx.fragment.app.Fragment;

import com.soldaren.common.ui.adapter.SimpleTabData;
import com.soldaren.common.utils.StringUtils;

public class TabFragmentData extends SimpleTabData {
    private int id;
    private String name;
    private Fragment instance;
    private LazyInstantiate lazyInstantiate;
    private String statisticsName;
    private String logoUrl;     // 配置的图标 url
    private String logoPos;     // 配置的图标 位置

    public TabFragmentData(int id, String name, LazyInstantiate lazyInstantiate){
        this.id = id;
        this.name = name;
        this.lazyInstantiate = lazyInstantiate;
    }


    public TabFragmentData(int id, String name, LazyInstantiate lazyInstantiate, String statisticsName, String logoUrl, String logoPos){
        this.id = id;
        this.name = name;
        this.lazyInstantiate = lazyInstantiate;
        this.statisticsName = statisticsName;
        this.logoUrl = logoUrl;
        this.logoPos = logoPos;
    }

    public TabFragmentData(int id, String name, Fragment instance){
        this.id = id;
        this.name = name;
        this.instance = instance;
    }



    public interface LazyInstantiate{
        Fragment instantiate();
    }

    public int getId() {
        return id;
    }

    /**
     * Builds the fragment once and caches it. If the factory returns null, the next call tries
     * again, and with neither a fragment nor a factory it returns null.
     */
    public Fragment getInstance() {
        if(instance == null && lazyInstantiate != null){
            instance = lazyInstantiate.instantiate();
        }
        return instance;
    }

    public String getLogoPos() {
        return logoPos;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    /**
     * Replaces a null name with an empty string and keeps it.
     */
    public String getName() {
        if(name == null)
            name = "";
        return name;
    }

    /**
     * Falls back to the tab name when no statistics name was set.
     */
    public String getStatisticsName() {
        if(StringUtils.isEmpty(statisticsName))
            return getName();
        return statisticsName;
    }

    public boolean hasInstantiation(){
        return instance != null;
    }
}
