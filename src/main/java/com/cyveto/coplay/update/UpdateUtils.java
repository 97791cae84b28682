/*
 * Reads an update-manifest XML stream into a list of UpdateItem objects, and offers two helpers
 * for the update flow: the installed app's versionCode and an app-specific directory path on
 * external storage. Parsing is one forward pass of an XmlPullParser. An update tag sets the
 * version and version name that every later item inherits, each item tag starts a new UpdateItem,
 * and child tags fill its fields. An item is added to the list only when its end tag is reached.
 */
package com.cyveto.coplay.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Xml;

import com.cyveto.coplay.bean.UpdateItem;
import com.cyveto.sports.common.util.FileUtils;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * 更新工具类
 */
public final class UpdateUtils {

    /**
     * 解析版本信息
     */
    public static ArrayList<UpdateItem> parseUpdateItems(InputStream inputStream) throws Exception {
        // Parsing errors are caught below, so callers get the items whose end tag was reached
        // before any failure rather than an exception; a null stream gives an empty list.
        ArrayList<UpdateItem> items = new ArrayList<>();

        // State carried between parser events: the item being filled, the content lines of its
        // open desc element, and the version from the latest update tag.
        UpdateItem info = null;
        ArrayList<String> descContents = null;
        int version = 0;

        try {
            if (inputStream == null) {
                return items;
            }

            XmlPullParser parser = Xml.newPullParser();
            String versionName = "";
            parser.setInput(inputStream, "utf-8");
            int event = parser.getEventType();

            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:
                        if ("update".equals(parser.getName())) {
                            try {
                                // Attributes are read by position, not by name: the first is the
                                // numeric version and the second the version name. If the first is
                                // not a number, parseInt throws before the name is read, so both
                                // keep their earlier values.
                                version = Integer.parseInt(parser.getAttributeValue(0));
                                versionName = parser.getAttributeValue(1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if ("item".equals(parser.getName())) {
                            info = new UpdateItem();
                            info.setVersion(version);
                            info.setVersionName(versionName);
                        } else if (info != null) {
                            if ("update_min_version".equals(parser.getName())) {
                                // A non-numeric value makes parseInt throw into the outer catch,
                                // which stops parsing and drops the item being filled.
                                info.setMinVersion(Integer.parseInt(parser.nextText()));

                            } else if ("update_max_version".equals(parser.getName())) {
                                info.setMaxVersion(Integer.parseInt(parser.nextText()));

                            } else if ("to_version".equals(parser.getName())) {
                                info.setToVersion(Integer.parseInt(parser.nextText()));

                            } else if ("channel".equals(parser.getName())) {
                                String channel = parser.nextText();
                                String[] channelArray;
                                if (!TextUtils.isEmpty(channel)) {
                                    // A comma-separated value such as "a,b" becomes ["a","b"];
                                    // empty text leaves the channel array unset.
                                    if (channel.contains(",")) {
                                        channelArray = channel.split(",");
                                    } else {
                                        channelArray = new String[]{channel};
                                    }
                                    info.setChannelArray(channelArray);
                                }

                            } else if ("type".equals(parser.getName())) {
                                info.setType(Integer.parseInt(parser.nextText()));

                            } else if ("desc".equals(parser.getName())) {
                                // The desc tag's first two attributes, by position, give the title
                                // and header; its content children are collected until the closing
                                // desc tag.
                                info.setDescTitle(parser.getAttributeValue(0));
                                info.setDescHeader(parser.getAttributeValue(1));
                                descContents = new ArrayList<>();

                            } else if ("url".equals(parser.getName())) {
                                info.setUrl(parser.nextText());

                            } else if ("content".equals(parser.getName())) {
                                // A content tag outside an open desc is skipped because the list
                                // is null then.
                                if (descContents != null) {
                                    descContents.add(parser.nextText());
                                }
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        if (info != null) {
                            if ("desc".equals(parser.getName())) {
                                // Hands the collected lines to the item and clears the list, so
                                // later content tags are ignored until the next desc.
                                info.setDescContentList(descContents);
                                descContents = null;

                            } else if ("item".equals(parser.getName())) {
                                items.add(info);
                                info = null;
                            }
                        }
                        break;
                }

                event = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * 获取当前版本的versionCode
     */
    public static int getVersionCode(Context context) {
        // Returns 0 when the package lookup throws.
        int version = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            version = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 获取外部存储中的应用文件目录
     */
    public static String getStoragePath(Context context) {
        // Builds external storage root + "/Android/data/<package>/files/"; the trailing slash lets
        // callers append file names directly.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName() + "/files/";
        FileUtils.createParentDirs(path);
        return path;
    }
}
