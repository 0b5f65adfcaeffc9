// Stand-in for the iFlytek ISE result sources: reads the evaluation XML (xml_result with the
// chapter's scores, its sentence elements and their word elements, all as attributes) into a
// Result.
package com.iflytek.ise.result.xml;

import android.util.Xml;

import com.iflytek.ise.result.Result;
import com.iflytek.ise.result.entity.Sentence;
import com.iflytek.ise.result.entity.Word;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

public class XmlResultParser {
    /** How deep the parser reads: WORD gives sentences with their words. */
    public enum ParseLevel {
        WORD
    }

    private final ParseLevel level;

    public XmlResultParser(ParseLevel level) {
        this.level = level;
    }

    public Result parse(String xml) throws XmlPullParserException, IOException {
        XmlPullParser p = Xml.newPullParser();
        p.setInput(new StringReader(xml));
        Result result = new Result();
        result.sentences = new ArrayList<>();
        Sentence sentence = null;
        for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
            if (e == XmlPullParser.END_TAG && "sentence".equals(p.getName())) {
                sentence = null;
            }
            if (e != XmlPullParser.START_TAG) {
                continue;
            }
            String name = p.getName();
            if (result.language == null && p.getAttributeValue(null, "lan") != null) {
                result.language = p.getAttributeValue(null, "lan");
            }
            if ("sentence".equals(name)) {
                sentence = new Sentence();
                sentence.content = p.getAttributeValue(null, "content");
                sentence.total_score = score(p, "total_score");
                sentence.accuracy_score = score(p, "accuracy_score");
                sentence.standard_score = score(p, "standard_score");
                sentence.fluency_score = score(p, "fluency_score");
                sentence.words = new ArrayList<>();
                result.sentences.add(sentence);
            } else if ("word".equals(name) && level == ParseLevel.WORD && sentence != null) {
                Word word = new Word();
                word.content = p.getAttributeValue(null, "content");
                String dp = p.getAttributeValue(null, "dp_message");
                word.dp_message = dp == null ? 0 : Integer.parseInt(dp);
                word.total_score = score(p, "total_score");
                sentence.words.add(word);
            } else if (result.content == null && p.getAttributeValue(null, "total_score") != null) {
                // The first scored element above the sentences holds the whole reading's scores.
                result.content = p.getAttributeValue(null, "content");
                result.total_score = score(p, "total_score");
                result.except_info = p.getAttributeValue(null, "except_info");
                result.is_rejected = Boolean.parseBoolean(p.getAttributeValue(null, "is_rejected"));
                result.accuracy_score = score(p, "accuracy_score");
                result.standard_score = score(p, "standard_score");
                result.fluency_score = score(p, "fluency_score");
                result.integrity_score = score(p, "integrity_score");
            }
        }
        return result;
    }

    private static float score(XmlPullParser p, String attribute) {
        String v = p.getAttributeValue(null, attribute);
        return v == null ? 0 : Float.parseFloat(v);
    }
}
