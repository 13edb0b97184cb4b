/*
 * Turns a rich-text string into a JSONArray of block objects, each holding "text", "textSize", an
 * optional "textStyles" (a JSON array stored as a string) and, on the block path, "richType" and
 * "data". Input without "blocks" is treated as plain text, or as a JSON object whose "message"
 * field holds the text. Input with "blocks" is read as block and entityMap JSON. Empty input, an
 * empty blocks array or any parse error returns null.
 */
package cn.xiaoneng.richtext;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析富文本的逻辑，将JSON格式的富文本转换成JSONArray
 */
public class RichTextBean {

    /**
     * 解析富文本的逻辑
     *
     * @param text
     * @return
     */
    public JSONArray parseRichText(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            // The test is a substring match, so plain text containing "blocks" takes the JSON
            // branch and returns null when it is not valid JSON.
            if (!text.contains("blocks")) {//判断是否包含"blocks"字符串
                JSONArray jsonArray_textstyle = new JSONArray();
                JSONObject js_blocks = new JSONObject();
                // Any text containing "message" is parsed as JSON. Non-JSON text of this kind
                // throws and ends in null.
                if (text.contains("message")) {
                    Log.i("sysmsg", text);
                    JSONObject jsonObjectsys = new JSONObject(text);
                    String info = jsonObjectsys.optString("message", "");

                    js_blocks.put("text", info);
                    // Reassigning text makes the style length below match the extracted message
                    // rather than the raw JSON.
                    text = info;
                } else {
                    js_blocks.put("text", text);
                }
                //[{"offset":0,"length":4}]
                JSONArray jsonArray_intern = new JSONArray();
                JSONObject imgObj = new JSONObject();
                imgObj.put("offset", 0);
                // A single style range covers the whole text, so "hello" gives
                // {"offset":0,"length":5}.
                imgObj.put("length", text.length());
                jsonArray_intern.put(imgObj);
                js_blocks.put("textSize", 14);
                // Stored as a string, as on the block path, so readers must parse it again. This
                // path sets no "richType" or "data".
                js_blocks.put("textStyles", jsonArray_intern.toString());
                jsonArray_textstyle.put(js_blocks);
                return jsonArray_textstyle;
            } else {
                JSONObject object = new JSONObject(text); //将json字符串转为json对象
                // A missing "blocks" key throws here, and the outer catch returns null.
                JSONArray blocks = object.getJSONArray("blocks"); //获取数据需要在for循环之前
                if (blocks.length() == 0) {
                    return null;
                }
                JSONArray jsonArray = new JSONArray(); //要返回的数据（是一个jsonArray对象）
                JSONObject jsonObj = null;
                int length = blocks.length();
                int textsize = 14;
                for (int i = 0; i < length; i++) {
                    jsonObj = new JSONObject(); //每个blocks，需要生成一个对象（包含text_data.data）
                    JSONObject js_blocks = blocks.getJSONObject(i); //获取blocks的第i个数据
                    String localpath = js_blocks.optString("text");
                    String type = js_blocks.optString("type"); //判断富文本的type,显示不同的字号大小
                    // header-one maps to 22, and each level down is 2 smaller, ending at 12 for
                    // header-six. unstyled, header-five and unknown types all get 14.
                    if ("unstyled".equals(type)) {
                        textsize = 14;
                    } else if ("header-one".equals(type)) {
                        textsize = 22;
                    } else if ("header-two".equals(type)) {
                        textsize = 20;
                    } else if ("header-three".equals(type)) {
                        textsize = 18;
                    } else if ("header-four".equals(type)) {
                        textsize = 16;
                    } else if ("header-five".equals(type)) {
                        textsize = 14;
                    } else if ("header-six".equals(type)) {
                        textsize = 12;
                    } else {
                        textsize = 14;
                    }
                    //富文本的行内样式
                    JSONArray inlineStyleRanges = null; //在for循环体内重新定义这个变量
                    // Blocks without "inlineStyleRanges" get no "textStyles" key.
                    if (js_blocks.has("inlineStyleRanges")) {
                        inlineStyleRanges = js_blocks.getJSONArray("inlineStyleRanges");
                    }

                    //判断富文本是否有超链接--不考虑多个超链接的情况
                    String richType = ""; //富文本实体的类型（"image"或"link"）
                    String data = ""; //图片的src或超链接的url（只取第一个entityRanges的数据）
                    if (js_blocks.has("entityRanges")) {
                        // A missing entityMap or key is caught here, so the block is still
                        // emitted, with empty richType and data.
                        try {
                            JSONArray entityRanges = js_blocks.getJSONArray("entityRanges");
                            if (entityRanges.length() != 0) {
                                JSONObject jsonObject = entityRanges.getJSONObject(0); //只取第一个entityRanges的数据
                                int key = jsonObject.optInt("key"); //找到"key"对应的值
                                JSONObject entityMapObject = object.getJSONObject("entityMap"); //找到json格式的数据里的entityMap
                                // entityMap keys are strings, so integer key 0 is looked up as
                                // "0".
                                JSONObject jsonObject_intern = entityMapObject.getJSONObject(key + ""); //entityMap中key对应的实体，如{"type":"image","mutability":"MUTABLE","data":{"src":"..."}}
                                // Entity types other than image and link keep their type, but data
                                // stays "".
                                richType = jsonObject_intern.optString("type");
                                if ("image".equals(richType)) {//富文本图片，存储图片地址
                                    JSONObject object_data = jsonObject_intern.getJSONObject("data");
                                    data = object_data.optString("src");
                                } else if ("link".equals(richType)) {
                                    JSONObject object_data = jsonObject_intern.getJSONObject("data");
                                    data = object_data.optString("url"); //存储超链接的url
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    jsonObj.put("text", localpath);
                    jsonObj.put("textSize", textsize);

                    if (inlineStyleRanges != null) {
                        jsonObj.put("textStyles", inlineStyleRanges.toString());
                    }
                    //富文本的超链接内容---放在jsonObj里（和富文本一个级别）
                    jsonObj.put("richType", richType); //超链接type
                    jsonObj.put("data", data); //超链接url
                    jsonArray.put(jsonObj);
                }
                return jsonArray;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
