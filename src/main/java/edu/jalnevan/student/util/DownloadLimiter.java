package edu.jalnevan.student.util;

import com.arialyy.aria.util.BandwidthLimiter;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that reports every byte it reads to the limiter, which holds the reader back to
 * the limiter's rate.
 */
public class DownloadLimiter extends InputStream {
    private final InputStream is;
    private final BandwidthLimiter limiter;

    public DownloadLimiter(InputStream is, BandwidthLimiter limiter) {
        this.is = is;
        this.limiter = limiter;
    }

    @Override
    public int read() throws IOException {
        limiter.limitNextBytes();
        return is.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = is.read(b, off, len);
        if (n > 0) {
            limiter.limitNextBytes(n);
        }
        return n;
    }

    @Override
    public void close() throws IOException {
        is.close();
    }
}
