// Stand-in for lzy ImagePicker's ImageItem (com.lzy.imagepicker.bean): one image, by path (a local
// file path or an http URL).
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String path;
}
