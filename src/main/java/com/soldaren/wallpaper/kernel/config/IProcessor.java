/*
 * Contract for filling part of a ConfigData from one element's attributes.
 */
package com.soldaren.wallpaper.kernel.config;

import androidx.annotation.NonNull;

import org.w3c.dom.NamedNodeMap;

public interface IProcessor {
    void process(@NonNull ConfigData configData, @NonNull NamedNodeMap namedNodeMap);
}
