// Stand-in for FFmpegMediaMetadataRetriever, which is served only with Android-native libraries
// that can't load on the JVM: the calls the app makes, with the real work done by JCodec
// (MP4 files with H.264 video).
package wseemann.media;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.JCodecException;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.scale.ColorUtil;

import java.io.File;
import java.io.IOException;

public class FFmpegMediaMetadataRetriever {
    public static final String METADATA_KEY_VIDEO_WIDTH = "video_width";
    public static final String METADATA_KEY_VIDEO_HEIGHT = "video_height";
    public static final String METADATA_KEY_DURATION = "duration";
    public static final int OPTION_CLOSEST = 3;

    private File file;
    private DemuxerTrackMeta meta;

    /** Throws IllegalArgumentException when the file is missing or holds no readable video track. */
    public void setDataSource(String path) {
        try (SeekableByteChannel channel = NIOUtils.readableChannel(new File(path))) {
            DemuxerTrack track = MP4Demuxer.createMP4Demuxer(channel).getVideoTrack();
            if (track == null)
                throw new IllegalArgumentException("no video track in " + path);
            meta = track.getMeta();
            file = new File(path);
        } catch (IOException | RuntimeException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Width and height in pixels, duration in ms, frame rate per second, rotation in degrees. */
    public String extractMetadata(String key) {
        switch (key) {
            case METADATA_KEY_VIDEO_WIDTH:
                return String.valueOf(meta.getVideoCodecMeta().getSize().getWidth());
            case METADATA_KEY_VIDEO_HEIGHT:
                return String.valueOf(meta.getVideoCodecMeta().getSize().getHeight());
            case METADATA_KEY_DURATION:
                return String.valueOf(Math.round(meta.getTotalDuration() * 1000));
            case "framerate":
                return String.valueOf(meta.getTotalFrames() / meta.getTotalDuration());
            case "rotate":
                return meta.getOrientation() == null ? "0" : meta.getOrientation().name().substring(2);
            default:
                return null;
        }
    }

    /** The frame shown at that time (in microseconds), or null when none decodes. */
    public Bitmap getFrameAtTime(long timeUs, int option) {
        // Past the end JCodec falls back to the first frame: the time is kept inside the last frame.
        int frames = meta.getTotalFrames();
        double last = (frames - 0.5) * meta.getTotalDuration() / frames;
        double seconds = Math.max(0, Math.min(timeUs / 1e6, last));
        try (SeekableByteChannel channel = NIOUtils.readableChannel(file)) {
            Picture yuv = FrameGrab.createFrameGrab(channel).seekToSecondPrecise(seconds).getNativeFrame();
            if (yuv == null)
                return null;
            Picture rgb = Picture.create(yuv.getWidth(), yuv.getHeight(), ColorSpace.RGB);
            ColorUtil.getTransform(yuv.getColor(), ColorSpace.RGB).transform(yuv, rgb);
            int width = yuv.getCroppedWidth(), height = yuv.getCroppedHeight();
            byte[] data = rgb.getPlaneData(0);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int i = (y * rgb.getWidth() + x) * 3;
                    pixels[y * width + x] = Color.rgb(data[i] + 128, data[i + 1] + 128, data[i + 2] + 128);
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (IOException | JCodecException | RuntimeException e) {
            return null;
        }
    }

    public Bitmap getScaledFrameAtTime(long timeUs, int option, int width, int height) {
        Bitmap frame = getFrameAtTime(timeUs, option);
        return frame == null ? null : Bitmap.createScaledBitmap(frame, width, height, true);
    }

    /** Drops the source; each read opens and closes the file itself, so nothing else is held. */
    public void release() {
        file = null;
        meta = null;
    }
}
