/*
 * Stores typed settings in an XML file through a write buffer and a file reader that never consult
 * each other. The put and write methods only add entries to an in-memory tree of groups, each
 * holding entries identified by element tag and name attribute, and flash serializes that tree
 * over the whole file. The get and read methods parse the file on disk on every call, so a value
 * put but not yet flashed is not visible to them. The typed methods all use the "map" group with
 * element tags "int", "string" or "boolean", producing for example <map><int
 * name="count">3</int></map>.
 */
package jp.dradania.vx.util.activemenu.activeadministratorsetting;

import android.util.Xml;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class XmlRWCmn {
    static final String TAG = "XmlRWCmn";
    static final String DefaultTAG = "map";
    xmlData myXmlData;
    public String m_filename;

    /**
     * 各XML要素
     */
    private static class xmlValues {
        String tag = "";
        String name = "";
        String value = "";


        public xmlValues(String tagName ,String elementName, String elementValue) {
            tag = tagName;
            name = elementName;
            value = elementValue;
        }
    }

    /**
     * 各XMLタグ＋要素リスト
     * <tag>
     *    <tag1  name="elementName1">elementValue1</tag1>
     *    <tag2  name="elementName2">elementValue2</tag2>
     * </tag>
     */
    private static class xmlTag {
        static final String TAG = "mxlTag";
        public String myTag = "none";
        private ArrayList<xmlValues> tagValues = new ArrayList<xmlValues>();

        public xmlTag(String tagName){
            myTag = tagName;
            tagValues.clear();
        }

        /**
         * mxlTag名とその値
         * @param tag
         * @param name
         * @param value
         */
        public boolean add(String tag, String name, String value) {

            // An entry whose tag and name both match an existing one, ignoring case, is replaced
            // at its position, so the order of first insertion is kept. For example, adding (int,
            // Count, 5) after (int, count, 3) leaves one entry with name Count and value 5. Always
            // returns true.
            xmlValues newValues = new xmlValues(tag, name, value);

            boolean flag = false;
            int xmlValuesSize = tagValues.size();
            if (xmlValuesSize > 0) {
                for (int i = 0; i < tagValues.size(); i++) {
                    if (tag.equalsIgnoreCase(tagValues.get(i).tag) &&
                            name.equalsIgnoreCase(tagValues.get(i).name)) {
                        tagValues.set(i, newValues);
                        flag = true;
                        break;
                    }
                }
            }
            if (flag == false) {
                tagValues.add(newValues);
            }

            return true;
        }

        /**
         * 要素数の取得
         */
        public int getSize(){
            return tagValues.size();
        }

        /**
         * 要素の取得
         */
        public xmlValues getItem(int index){
            return tagValues.get(index);
        }

        /**
         * タグの削除
         */
        public boolean remove(String key, String value) {
            boolean rc = true;

            return rc;
        }

    }

    /**
     * XMLタグリスト
     * <mapkey>
     *     <xxxtag><name="AAA">+value</intXXX>
     *     <xxxtag><name="AAA">+value</intXXX>
     * </mapkey>
     * <mapkey>
     *     <xxxtag><name="AAA">+value</intXXX>
     *     <xxxtag><name="BBB">+value</intXXX>
     * </mapkey>
      */
    private class xmlData {
        static final String TAG = "xmlData";
       /**
        * Groups appear in the file in the order they are first added.
        */
       private ArrayList<xmlTag> xmlTags = new ArrayList<xmlTag>();

        public xmlData() {
            xmlTags.clear();
        }

        /**
         * mxlTag名とその値
         * @param tagName
         * @param tag
         * @param elementName
         * @param elementValue
         */
        public void add(String tagName, String tag, String elementName, String elementValue) {
            xmlTag targetTag;
            boolean flag = false;

            int xmlTagsSize = xmlTags.size();
            if( xmlTagsSize > 0) {
                // The scan does not stop at the first match, so the entry goes into every group
                // whose name matches ignoring case; flag stays false only if none match, and then
                // a new group is appended.
                for (int i = 0; i < xmlTags.size(); i++) {
                    if (xmlTags.get(i).myTag.equalsIgnoreCase(tagName)) {
                        targetTag = xmlTags.get(i);
                        targetTag.add(tag, elementName, elementValue);
                        xmlTags.set(i, targetTag);
                        flag = true;
                    }
                }
            }
            if(flag == false){
                /*新規*/
                xmlTag newTag = new xmlTag(tagName);
                newTag.add(tag, elementName, elementValue);
                xmlTags.add(newTag);
            }
        }

        /**
         * 要素数の取得
         */
        public int getSize(){
            return xmlTags.size();
        }

        /**
         * 要素の取得
         */
        public xmlTag getItem(int index){
            if( index > xmlTags.size() ) {
                return null;
            }
            return xmlTags.get(index);
        }
    }


    /**
     * The buffer starts empty and the file is not read here.
     */
    public XmlRWCmn(String filename){
        m_filename = filename;
        myXmlData = new xmlData();
    }

    /**
     * group becomes the enclosing element, key the entry's element tag and name its name
     * attribute.
     */
    public boolean write(String group, String key, String name, String value){
        myXmlData.add(group, key, name, value);
        return  true;
    }
    /**
     * The int is stored as decimal text, for example -7 as "-7", which getInt parses back.
     */
    public boolean putInt(String name, int value) {
        String strValue = Integer.toString(value);
        myXmlData.add(DefaultTAG, "int", name, strValue);
        return  true;
    }
    /**
     * Returns init when the file lacks the entry or its text is not a decimal int; for example,
     * "12a" or "3000000000" both give init.
     */
    public int getInt(String name, int init) {
        int value;
        String strValue = readXmlData(m_filename, DefaultTAG, "int", name);
        if( strValue == null) {
            value = init;
        } else {
            try {
                value = Integer.parseInt(strValue) ;
            } catch (NumberFormatException e) {
                e.printStackTrace();
                value = init;
            }
        }
        return  value;
    }

    public boolean putString(String name, String value) {
        myXmlData.add(DefaultTAG, "string", name, value);
        return  true;
    }

    /**
     * Returns null when the file or the entry is missing.
     */
    public String getString(String name) {
        String value = readXmlData(m_filename, DefaultTAG, "string", name);
        return value;
    }

    /**
     * Booleans are stored as lowercase text that getBoolean compares ignoring case.
     */
    public boolean putBoolean(String name, boolean value) {
        String strValue;
        if( value == true) {
            strValue = "true";
        }
        else {
            strValue = "false";
        }

        myXmlData.add(DefaultTAG, "boolean", name, strValue);
        return  true;
    }

    /**
     * Only "true" or "false", in any case, change the result; for example, "TRUE" gives true and
     * "yes" gives init.
     */
    public boolean getBoolean(String name, boolean init) {


        boolean value = init;

        String strValue = readXmlData(m_filename, DefaultTAG, "boolean", name);
        if(strValue != null) {
            if( strValue.equalsIgnoreCase("true") ) {
                value = true;
            }
            else if( strValue.equalsIgnoreCase("false") ) {
                value = false;
            }
        }
        return  value;
    }

    /**
     * Returns the last text in the file that matches the group, entry tag and name exactly, or
     * null.
     */
    public String read(String group, String key, String name){
        String value = readXmlData(m_filename, group, key, name);
        return  value;
    }

    /**
     * An empty buffer writes nothing and returns false. Otherwise the whole file is overwritten
     * with only the buffered entries, so entries not put through this instance are dropped. An I/O
     * error is printed, the file is closed and false is returned.
     */
    public boolean flash(){

        if(myXmlData.getSize() == 0) {
            return false;
        }

        FileOutputStream out = null;
        try{
            File myFile = new File(m_filename);

            //出力ストリームを取得
            out = new FileOutputStream(myFile);

            OutputStreamWriter osw = new OutputStreamWriter(out);
            BufferedWriter writer = new BufferedWriter(osw);


            XmlSerializer serializer = Xml.newSerializer();

            serializer.setOutput(writer);

            serializer.startDocument("utf-8", true);

            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            // Each group is written as an element named after the group, wrapping one child per
            // entry with the entry tag, a name attribute and the value as text.
            for (int i = 0; i < myXmlData.getSize(); i++) {
                xmlTag tmpTag = myXmlData.getItem(i);
                final String targetTag = tmpTag.myTag;
                serializer.startTag(null, targetTag);

                for(int j=0; j < tmpTag.getSize(); j++) {
                    xmlValues tmpValues = tmpTag.getItem(j);
                    serializer.startTag(null, tmpValues.tag);
                    serializer.attribute(null, "name",tmpValues.name);
                    serializer.text(tmpValues.value);
                    serializer.endTag(null, tmpValues.tag);
                }

                serializer.endTag(null, targetTag);
            }

            // Ending the document before the writers are closed lets all buffered XML reach the
            // file.
            serializer.flush();
            serializer.endDocument();

            writer.close();
            osw.close();

            out.close();
        }catch(Exception e){
            e.printStackTrace();
            closeQuietly(out);
            return false;
        }

        // The buffer is not cleared after writing, so each later flash rewrites every entry put so
        // far.
        return true;
    }

    /* read XML file */
    private String readXmlData(String path, String checkTag, String checkParent, String checkName) {

        //取得対象
        String getDate = null;

        // parentTag holds the open group element, while tag and name hold the open entry element.
        // Matching compares them exactly, unlike the case-insensitive matching of the buffer.
        String parentTag = "";
        String tag = "";
        String name = "";

        FileInputStream in = null;
        try {
            File file = new File(path);

            //パーサーインスタンスの取得
            XmlPullParser xml = Xml.newPullParser();

            // A missing file yields null, which getInt and getBoolean turn into init.
            if( file.exists() != true ) {
                return null;
            }

            //InputStreamを取得
            in = new FileInputStream(file);

            //InputStreamReaderを取得
            InputStreamReader isr = new InputStreamReader(in);

            //対象とするxmlの設定
            xml.setInput(isr);

            //イベントを取得
            int eventType = xml.getEventType();

            //パースの終了が訪れるまで
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:

                        //開始タグの要素情報を取得
                        String tagName = xml.getName();

                        //name属性を取得
                        name = xml.getAttributeValue(null, "name");

                        // name属性ありは値タグ、なしはグループタグ
                        if( name != null) {
                            tag = tagName;
                        }
                        else {
                            parentTag = tagName;
                        }
                        break;
                    // An end tag closes the open entry if there is one, otherwise the group, which
                    // follows the two-level layout that flash writes.
                    case XmlPullParser.END_TAG:
                        //終了タグの要素情報を取得

                        if( tag.length() != 0) {
                            tag = "";
                            name = "";
                        }
                        else {
                            parentTag = "";
                        }

                        break;
                    case XmlPullParser.TEXT:
                        //テキスト取得
                        String strTmp = xml.getText();

                        // Whitespace between elements also arrives as text, but it only matches
                        // while an entry is open. When several entries match, the last one in the
                        // file wins.
                        if( (parentTag.equals(checkTag)) &&
                                (tag.equals(checkParent)) &&
                                (name.equals(checkName)) ) {
                            getDate = strTmp;
                        }
                        break;
                }
                //次のイベントをどんどん取得
                eventType = xml.next();
            }
            isr.close();
            in.close();

        }catch(Exception e){
            // A parse or I/O error returns whatever matching text was found before it, or null.
            e.printStackTrace();
            closeQuietly(in);
        }
        return getDate;
    }

    /**
     * Close errors are printed and ignored so they do not replace the original failure.
     */
    private static void closeQuietly(Closeable stream) {
        try {
            if (stream != null) stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
