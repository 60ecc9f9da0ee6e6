package com.soldaren.core.permissioncompat;

import android.util.JsonReader;

import com.soldaren.common.utils.IOUtils;
import com.soldaren.common.utils.TxtEncryptUtils;
import com.soldaren.core.accessibility.modle.ActionBean;
import com.soldaren.core.permissioncompat.auto.model.IntentBean;
import com.soldaren.core.permissioncompat.auto.model.PermissionBean;
import com.soldaren.core.permissioncompat.auto.model.PermissionListBean;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the permission config files, which may be stored encrypted (TxtEncryptUtils).
 * A permission list file is JSON:
 * {"version":1,"permissions":[{"type":1,"title":"..","priority":1,"checkable":true,
 *  "guide_animation_type":0,"guide_text":[".."],
 *  "intent":{"package":"..","activity":"..","action":"..","data":"..","extra":"..","describe":".."},
 *  "actions":[{"text":"..","id":"..","action":0}]}]}
 */
public class StreamUtil {

    private StreamUtil() {
    }

    /** The stream's text, decrypted when it is encrypted. */
    public static String inputStreamToStringDecode(InputStream in) throws IOException {
        return new String(TxtEncryptUtils.decrypt(IOUtils.toByteArray(in)), "UTF-8");
    }

    public static PermissionListBean getPermissionListBeanFromStream(InputStream in) throws IOException {
        String json = inputStreamToStringDecode(in);
        JsonReader reader = new JsonReader(new InputStreamReader(new ByteArrayInputStream(json.getBytes("UTF-8")), "UTF-8"));
        try {
            PermissionListBean list = new PermissionListBean();
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if ("version".equals(name)) {
                    list.setVersion(reader.nextInt());
                } else if ("permissions".equals(name)) {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        list.getPermissionList().add(readPermission(reader));
                    }
                    reader.endArray();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            return list;
        } finally {
            reader.close();
        }
    }

    private static PermissionBean readPermission(JsonReader reader) throws IOException {
        PermissionBean bean = new PermissionBean();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if ("type".equals(name)) {
                bean.setType(reader.nextInt());
            } else if ("title".equals(name)) {
                bean.setTitle(reader.nextString());
            } else if ("priority".equals(name)) {
                bean.setPriority(reader.nextInt());
            } else if ("checkable".equals(name)) {
                bean.setCheckable(reader.nextBoolean());
            } else if ("guide_animation_type".equals(name)) {
                bean.setGuideAnimationType(reader.nextInt());
            } else if ("guide_text".equals(name)) {
                List<String> texts = new ArrayList<>();
                reader.beginArray();
                while (reader.hasNext()) {
                    texts.add(reader.nextString());
                }
                reader.endArray();
                bean.setGuideTextList(texts);
            } else if ("intent".equals(name)) {
                bean.setIntent(readIntent(reader));
            } else if ("actions".equals(name)) {
                List<ActionBean> actions = new ArrayList<>();
                reader.beginArray();
                while (reader.hasNext()) {
                    actions.add(readAction(reader));
                }
                reader.endArray();
                bean.setActionList(actions);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return bean;
    }

    private static IntentBean readIntent(JsonReader reader) throws IOException {
        IntentBean intent = new IntentBean();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            String value = reader.nextString();
            if ("package".equals(name)) {
                intent.setPackage(value);
            } else if ("activity".equals(name)) {
                intent.setActivity(value);
            } else if ("action".equals(name)) {
                intent.setAction(value);
            } else if ("data".equals(name)) {
                intent.setData(value);
            } else if ("extra".equals(name)) {
                intent.setExtra(value);
            } else if ("describe".equals(name)) {
                intent.setDescribe(value);
            }
        }
        reader.endObject();
        return intent;
    }

    private static ActionBean readAction(JsonReader reader) throws IOException {
        ActionBean action = new ActionBean();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if ("text".equals(name)) {
                action.setLocateText(reader.nextString());
            } else if ("id".equals(name)) {
                action.setLocateId(reader.nextString());
            } else if ("action".equals(name)) {
                action.setAction(reader.nextInt());
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return action;
    }
}
