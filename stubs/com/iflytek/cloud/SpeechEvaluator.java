// Stand-in for the iFlytek cloud speech SDK's SpeechEvaluator (the cloud service is not
// reachable here). It scores a read-aloud on this device: the text is split into sentences and
// words, the 16-bit mono PCM audio written to it is cut into 20 ms frames and each frame is
// marked voiced or silent by its energy. The voiced span is shared out among the words by their
// length; a word whose share holds little voice counts as not read (dp_message 16). Accuracy,
// fluency (long pauses), standard (speaking rate against about 2.5 words a second), integrity
// and the totals follow from that, and the result is reported as read_chapter XML, the form
// com.iflytek.ise.result.xml.XmlResultParser reads.
package com.iflytek.cloud;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpeechEvaluator {
    /** startEvaluating: no text to score; onError: no audio was written. */
    public static final int ERROR_NO_TEXT = 10109;
    public static final int ERROR_NO_AUDIO = 10118;
    public static final int ERROR_BUSY = 10132;

    private static final Pattern SENTENCE = Pattern.compile("[^.!?;\\n。！？；]+");
    private static final Pattern WORD = Pattern.compile("[\\p{L}\\p{N}']+");
    private static final int FRAMES_PER_SECOND = 50;
    private static final int FRAMES_PER_WORD = FRAMES_PER_SECOND * 2 / 5;
    private static final int LONG_PAUSE_FRAMES = FRAMES_PER_SECOND / 2;
    private static final double MIN_VOICE_RMS = 300;

    private final Map<String, String> params = new HashMap<>();
    private ByteArrayOutputStream audio;
    private String text;
    private EvaluatorListener listener;

    private SpeechEvaluator() {
    }

    /** Null until SpeechUtility.createUtility has run, as with the SDK. */
    public static SpeechEvaluator createEvaluator(Context context, Object initListener) {
        return SpeechUtility.created() ? new SpeechEvaluator() : null;
    }

    public synchronized void setParameter(String key, String value) {
        params.put(key, value);
    }

    /** Returns 0 when the session starts. */
    public synchronized int startEvaluating(String text, String params, EvaluatorListener listener) {
        if (this.listener != null) {
            return ERROR_BUSY;
        }
        if (text == null || !WORD.matcher(text).find()) {
            return ERROR_NO_TEXT;
        }
        this.text = text;
        this.listener = listener;
        audio = new ByteArrayOutputStream();
        listener.onBeginOfSpeech();
        return 0;
    }

    public synchronized void writeAudio(byte[] data, int offset, int length) {
        if (audio != null) {
            audio.write(data, offset, length);
        }
    }

    /** Ends the audio; the result arrives through onResult on a worker thread. */
    public synchronized void stopEvaluating() {
        EvaluatorListener l = listener;
        if (l == null) {
            return;
        }
        byte[] pcm = audio.toByteArray();
        String content = text;
        String ent = params.containsKey("ent") ? params.get("ent") : "en";
        int rate = params.containsKey("sample_rate") ? Integer.parseInt(params.get("sample_rate")) : 16000;
        cancel();
        l.onEndOfSpeech();
        new Thread(() -> {
            if (pcm.length < 2) {
                l.onError(new SpeechError(ERROR_NO_AUDIO, "no audio"));
                return;
            }
            l.onResult(new EvaluatorResult(score(content, voiced(pcm, rate), ent.split("_")[0])), true);
        }, "SpeechEvaluator").start();
    }

    public synchronized void cancel() {
        listener = null;
        audio = null;
        text = null;
    }

    /** One flag per 20 ms frame: is its energy well above the recording's quiet level. */
    private static boolean[] voiced(byte[] pcm, int rate) {
        int samples = pcm.length / 2;
        int frame = Math.max(1, rate / FRAMES_PER_SECOND);
        double[] rms = new double[Math.max(1, (samples + frame - 1) / frame)];
        for (int f = 0; f < rms.length; f++) {
            double sum = 0;
            int end = Math.min(samples, (f + 1) * frame);
            for (int i = f * frame; i < end; i++) {
                double s = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
                sum += s * s;
            }
            rms[f] = Math.sqrt(sum / Math.max(1, end - f * frame));
        }
        double[] sorted = rms.clone();
        Arrays.sort(sorted);
        double quiet = sorted[sorted.length / 10];
        double loud = sorted[sorted.length * 95 / 100];
        double threshold = Math.max(MIN_VOICE_RMS, quiet + (loud - quiet) * 0.2);
        boolean[] voiced = new boolean[rms.length];
        for (int f = 0; f < rms.length; f++) {
            voiced[f] = rms[f] > threshold;
        }
        return voiced;
    }

    private static String score(String content, boolean[] voiced, String lan) {
        List<Read> sentences = new ArrayList<>();
        int weightSum = 0;
        Matcher sm = SENTENCE.matcher(content);
        while (sm.find()) {
            Read r = new Read(sm.group().trim());
            Matcher wm = WORD.matcher(sm.group());
            while (wm.find()) {
                r.words.add(wm.group());
                weightSum += weight(wm.group());
            }
            if (!r.words.isEmpty()) {
                sentences.add(r);
            }
        }
        int first = 0;
        while (first < voiced.length && !voiced[first]) first++;
        int last = voiced.length - 1;
        while (last > first && !voiced[last]) last--;
        boolean rejected = first == voiced.length;
        int span = rejected ? 0 : last - first + 1;

        // The voiced span is shared out by weight: frame of a weight position p.
        int pos = 0;
        int words = 0;
        int read = 0;
        double accSum = 0;
        double fluSum = 0;
        for (Read r : sentences) {
            int start = first + span * pos / weightSum;
            r.scores = new double[r.words.size()];
            r.missed = new boolean[r.words.size()];
            for (int i = 0; i < r.scores.length; i++) {
                int a = first + span * pos / weightSum;
                pos += weight(r.words.get(i));
                double cover = ratio(voiced, a, first + span * pos / weightSum);
                r.scores[i] = 100 * Math.min(1, cover / 0.7);
                r.missed[i] = cover < 0.15;
                r.accuracy += r.scores[i] / r.scores.length;
                read += r.missed[i] ? 0 : 1;
            }
            int end = first + span * pos / weightSum;
            r.fluency = rejected ? 0 : Math.max(0, 100 - 15 * longPauses(voiced, start, end));
            r.standard = rate(end - start, r.scores.length);
            words += r.scores.length;
            accSum += r.accuracy * r.scores.length;
            fluSum += r.fluency * r.scores.length;
        }
        double accuracy = accSum / words;
        double fluency = fluSum / words;
        double standard = rate(span, words);
        double integrity = 100.0 * read / words;

        StringWriter out = new StringWriter();
        try {
            XmlSerializer xml = Xml.newSerializer();
            xml.setOutput(out);
            xml.startDocument("utf-8", null);
            xml.startTag(null, "xml_result").startTag(null, "read_chapter").attribute(null, "lan", lan);
            xml.startTag(null, "rec_paper").startTag(null, "read_chapter")
                    .attribute(null, "content", content)
                    .attribute(null, "total_score", num(0.5 * accuracy + 0.2 * fluency + 0.15 * standard + 0.15 * integrity))
                    .attribute(null, "accuracy_score", num(accuracy))
                    .attribute(null, "fluency_score", num(fluency))
                    .attribute(null, "standard_score", num(standard))
                    .attribute(null, "integrity_score", num(integrity))
                    .attribute(null, "except_info", "0")
                    .attribute(null, "is_rejected", String.valueOf(rejected));
            for (Read r : sentences) {
                xml.startTag(null, "sentence").attribute(null, "content", r.content)
                        .attribute(null, "total_score", num(0.6 * r.accuracy + 0.2 * r.fluency + 0.2 * r.standard))
                        .attribute(null, "accuracy_score", num(r.accuracy))
                        .attribute(null, "fluency_score", num(r.fluency))
                        .attribute(null, "standard_score", num(r.standard));
                for (int i = 0; i < r.scores.length; i++) {
                    xml.startTag(null, "word").attribute(null, "content", r.words.get(i))
                            .attribute(null, "dp_message", r.missed[i] ? "16" : "0")
                            .attribute(null, "total_score", num(r.scores[i])).endTag(null, "word");
                }
                xml.endTag(null, "sentence");
            }
            xml.endTag(null, "read_chapter").endTag(null, "rec_paper").endTag(null, "read_chapter");
            xml.endTag(null, "xml_result").endDocument();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toString();
    }

    /** One sentence of the text with what the audio gave for it. */
    private static class Read {
        final String content;
        final List<String> words = new ArrayList<>();
        double[] scores;
        boolean[] missed;
        double accuracy;
        double fluency;
        double standard;

        Read(String content) {
            this.content = content;
        }
    }

    /** A word's share of the reading time: its letters plus a gap. */
    private static int weight(String word) {
        return word.length() + 2;
    }

    private static double ratio(boolean[] voiced, int from, int to) {
        if (to <= from) {
            return from < voiced.length && voiced[from] ? 1 : 0;
        }
        int n = 0;
        for (int f = from; f < to; f++) {
            n += voiced[f] ? 1 : 0;
        }
        return (double) n / (to - from);
    }

    private static int longPauses(boolean[] voiced, int from, int to) {
        int pauses = 0;
        int run = 0;
        for (int f = from; f < to; f++) {
            run = voiced[f] ? 0 : run + 1;
            pauses += run == LONG_PAUSE_FRAMES ? 1 : 0;
        }
        return pauses;
    }

    /** 100 at the expected speaking rate, less the further the reading is from it. */
    private static double rate(int frames, int words) {
        if (frames <= 0) {
            return 0;
        }
        double r = (double) frames / (words * FRAMES_PER_WORD);
        return 100 * Math.min(r, 1 / r);
    }

    private static String num(double v) {
        return String.format(Locale.US, "%.1f", v);
    }
}
