// Stands in for the native "config" service: loads, edits and saves the XML settings file (<config><item key value [min max]/></config>).
package com.belnolia.LoudSpeakerKaraoke.jni.engine;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Commands: load(path), save, unload("1" saves first), getvalue/getminvalue/getmaxvalue(key)
 * returning the int (-1 for an unknown key, 0 for a missing bound), getstrvalue(key) leaving the
 * text in event parameter getstrvalue.value, setvalue/setstrvalue applying every key=value of
 * their command parameters (then cleared).
 */
public class ConfigEngine extends NativeService {
    /** key -> {value, min, max}; min/max may be null. */
    final LinkedHashMap<String, String[]> items = new LinkedHashMap<>();
    String path;

    ConfigEngine(int h) {
        super("config", h);
    }

    @Override
    protected int onExec(String cmd, String para) {
        switch (cmd) {
            case "load": return load(para);
            case "save": return save();
            case "unload": {
                int r = "1".equals(para) ? save() : 0;
                items.clear();
                path = null;
                return r;
            }
            case "getvalue": return intOf(para, 0);
            case "getminvalue": return intOf(para, 1);
            case "getmaxvalue": return intOf(para, 2);
            case "getstrvalue": {
                String[] it = para == null ? null : items.get(para);
                if (it == null) return -1;
                setEventPara("getstrvalue", "value", it[0]);
                return 0;
            }
            case "setvalue":
            case "setstrvalue": {
                LinkedHashMap<String, String> ps = cmdParas(cmd);
                for (Map.Entry<String, String> e : ps.entrySet()) set(e.getKey(), e.getValue());
                ps.clear();
                return 0;
            }
            default: return -1;
        }
    }

    private int intOf(String key, int field) {
        String[] it = key == null ? null : items.get(key);
        if (it == null) return -1;
        return toInt(it[field], field == 0 ? -1 : 0);
    }

    /** Sets a key (adding it when new); for tests and for setvalue. */
    public void set(String key, String value) {
        String[] it = items.get(key);
        if (it == null) items.put(key, new String[] {value == null ? "" : value, null, null});
        else it[0] = value == null ? "" : value;
    }

    public String get(String key) {
        String[] it = items.get(key);
        return it == null ? null : it[0];
    }

    int load(String file) {
        items.clear();
        path = file;
        if (file == null || !new File(file).isFile()) return -1;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            NodeList nl = f.newDocumentBuilder().parse(new File(file)).getDocumentElement().getElementsByTagName("item");
            for (int i = 0; i < nl.getLength(); i++) {
                Element e = (Element) nl.item(i);
                String key = e.getAttribute("key");
                if (key.isEmpty()) continue;
                items.put(key, new String[] {e.getAttribute("value"),
                        e.hasAttribute("min") ? e.getAttribute("min") : null,
                        e.hasAttribute("max") ? e.getAttribute("max") : null});
            }
            return 0;
        } catch (Exception e) {
            items.clear();
            return -1;
        }
    }

    int save() {
        if (path == null) return -1;
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<config>\n");
        for (Map.Entry<String, String[]> e : items.entrySet()) {
            String[] v = e.getValue();
            sb.append("    <item key=\"").append(esc(e.getKey())).append("\" value=\"").append(esc(v[0])).append('"');
            if (v[1] != null) sb.append(" min=\"").append(esc(v[1])).append('"');
            if (v[2] != null) sb.append(" max=\"").append(esc(v[2])).append('"');
            sb.append("/>\n");
        }
        sb.append("</config>\n");
        File f = new File(path);
        File tmp = new File(path + ".tmp");
        try (Writer w = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8)) {
            w.write(sb.toString());
        } catch (Exception e) {
            return -1;
        }
        return tmp.renameTo(f) ? 0 : -1;
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    @Override
    protected void onReset() {
        items.clear();
        path = null;
    }
}
