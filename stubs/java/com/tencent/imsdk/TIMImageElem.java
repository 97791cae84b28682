// Stand-in for the Tencent IM SDK's TIMImageElem: an image part; a local file is uploaded to the stand-in
// server when the message is sent, and the served image can be downloaded to a file.
package com.tencent.imsdk;

public class TIMImageElem extends TIMElem {
    String path = "";
    String url = "";
    int width;
    int height;

    public void setPath(String path) {
        this.path = path == null ? "" : path;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Downloads the served image to the given file; the callback runs on the main thread.
     */
    public void getImage(String path, TIMCallBack callBack) {
        TIMManager.getInstance().download(url, path, callBack);
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Image;
    }
}
