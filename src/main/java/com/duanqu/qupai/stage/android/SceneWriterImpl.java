/*
 * Writes scene assets into one output directory. Text and single-line text are set on reusable
 * drawables, laid out, and rasterized onto a bitmap whose width goes through the 16-alignment step
 * with the height scaled to match. The bitmap is then saved as <name>.png. Images are decoded from
 * a stream the factory resolves, drawn stretched or clipped to a circle, and saved the same way.
 * The scene itself is serialized through the factory's ObjectMapper into the file named in the
 * constructor. Each write returns a path or File on success and null on failure.
 */
package com.duanqu.qupai.stage.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.b.a.a.b;
import com.b.a.a.d;
import com.duanqu.qupai.android.graphics.TypefaceCache;
import com.duanqu.qupai.project.Text;
import com.duanqu.qupai.stage.SceneWriter;
import com.duanqu.qupai.stage.TypefaceConfig;
import com.duanqu.qupai.stage.scene.Scene;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SceneWriterImpl extends SceneWriter {

    private static final String TAG = "Rasterizer";

    private final SceneFactoryClientImpl _Factory;

    private final ObjectMapper _Mapper;

    /**
     * Shared by every rasterize call; each call rebinds it to the new bitmap before drawing.
     */
    private final Canvas _Canvas = new Canvas();

    private final File _Dir;

    /**
     * Both text drawables are reused across calls, so any property a write method does not set
     * keeps its value from earlier calls.
     */
    private final TextBoxDrawable _TextBox = new TextBoxDrawable();

    private final TextLineDrawable _TextLine = new TextLineDrawable();

    private File _OutputFile;

    public SceneWriterImpl(SceneFactoryClientImpl factory, File dir, String filename) {
        _Dir = dir;
        _Factory = factory;

        _Mapper = factory.getObjectMapper();

        _OutputFile = new File(_Dir, filename);
    }

    /**
     * Grows with text size but never drops below 2: size 90 gives (90 - 42) / 6 = 8, while size 54
     * gives exactly 2 and anything smaller is raised to 2.
     */
    private static float getStrokeWidth(float size) {
        return Math.max(2, (size - 42) / 6);
    }

    public Bitmap rasterize(Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        _Canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, width, height);
        // Saving and restoring around draw keeps clip or matrix changes made by the drawable from
        // leaking into the next rasterize on the shared canvas.
        int count = _Canvas.save();
        drawable.draw(_Canvas);
        _Canvas.restoreToCount(count);
        return bitmap;
    }

    @Override
    public String writeText(String name, Text text, TypefaceConfig typeface, int width, int height) {
        Typeface fontTypeface = TypefaceCache.load(_Factory.getContext(), typeface.name);

        _TextBox.setText(text.text);
        _TextBox.setSize(width, height);
        _TextBox.setTypeface(fontTypeface);
        _TextBox.setFillColor(text.textColor);
        _TextBox.setAlignment(text.getTextAlignment());
        _TextBox.setStrokeColor(text.textStrokeColor);
        _TextBox.setStrokeJoin(Paint.Join.ROUND);
        _TextBox.setFakeBoldText(typeface.fakeBold);
        _TextBox.layout();

        // Set after layout() because the width is computed from the text size read back once
        // layout has run.
        _TextBox.setStrokeWidth(getStrokeWidth(_TextBox.getTextSize()));
        Bitmap bitmap = getImageAligned(_TextBox, width, height);

        String path = writeBitmap(name, bitmap);
        // The bitmap is freed once written; the returned path is null if the PNG could not be
        // written.
        bitmap.recycle();
        return path;
    }

    @Override
    public String writeTextLine(String name, Text text, TypefaceConfig typeface, int width, int height) {
        Typeface fontTypeface = TypefaceCache.load(_Factory.getContext(), typeface.name);

        _TextLine.setText(text.text);
        _TextLine.setSize(width, height);
        _TextLine.setTypeface(fontTypeface);
        _TextLine.setFillColor(text.textColor);
        _TextLine.setAlignment(text.getTextAlignment());
        _TextLine.setStrokeJoin(Paint.Join.ROUND);
        _TextLine.setFakeBoldText(typeface.fakeBold);
        _TextLine.layout();

        _TextLine.setStrokeWidth(getStrokeWidth(_TextLine.getTextSize()));
        Bitmap bitmap = getImageAligned(_TextLine, width, height);

        String path = writeBitmap(name, bitmap);
        bitmap.recycle();
        return path;
    }

    private String writeBitmap(String name, Bitmap bitmap) {
        // Output is <name>.png inside the directory, and FileOutputStream overwrites any file
        // already there.
        File file = new File(_Dir, String.format("%s.png", name));
        FileOutputStream stream;
        try {
            stream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "error writing file", e);
            return null;
        }

        // PNG is lossless, so Android ignores the quality value of 0 for this format.
        boolean ok = bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
        // Close failures are ignored; success depends only on what compress returned.
        try { stream.close(); } catch (IOException e) {}

        return ok ? file.getAbsolutePath() : null;
    }

    private Bitmap getImageAligned(Drawable drawable, int width, int height) {

        int alignedWidth = d.a(width, 16);// 16对齐

        // The height is scaled by the same ratio as the width to keep the aspect: if a width of
        // 100 aligns to 112 with height 50, the height becomes round(1.12 * 50) = 56.
        int newHeight = Math.round((float) alignedWidth / width * height);

        return rasterize(drawable, alignedWidth, newHeight);
    }

    @Override
    public String writeImage(String imgPath,String name, int width, int height,boolean isCircle) {

        // A URI the factory cannot resolve yields null rather than an exception.
        InputStream stream = _Factory.resolveURI(imgPath);
        if (stream == null){
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeStream(stream);
        try {
            stream.close();
        } catch (IOException ignored) {
        }
        // decodeStream returns null for data it cannot decode, and that null is passed back to the
        // caller.
        if (bitmap == null) {
            return null;
        }

        Bitmap target = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);

        if (isCircle){
            BitmapShader _bitmapShader=new BitmapShader(bitmap,Shader.TileMode.CLAMP,Shader.TileMode.CLAMP);
            Matrix _shaderMatrix=new Matrix();
            // The shader scale maps the whole source onto the width-by-height target, and the
            // circle below is centred with a radius of half the width.
            _shaderMatrix.setScale((float) width/bitmap.getWidth(),(float) height/bitmap.getHeight());
            _bitmapShader.setLocalMatrix(_shaderMatrix);
            paint.setShader(_bitmapShader);
            canvas.drawCircle(width/2.0f,height/2.0f,width/2.0f  ,paint);
        }else {
            // Without the circle option the source is stretched to fill the target exactly, so its
            // aspect ratio is not kept.
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, width, height), paint);
        }

        bitmap.recycle();

        // Built from the same <name>.png pattern as writeBitmap, so text and image outputs share
        // one naming scheme in the directory.
        String path = _Dir.getAbsolutePath() + "/" + name + ".png";
        boolean ok = b.a(path, target, Bitmap.CompressFormat.PNG, 0);
        target.recycle();

        return ok ? path : null;
    }

    public boolean writeScene(OutputStream stream, Scene room) {
        boolean result = true;
        try {
            // Any I/O failure during serialization is logged and reported as false instead of
            // being thrown.
            _Mapper.writeValue(stream, room);
        } catch (IOException ex) {
            Log.e(TAG, "writeScene", ex);
            result = false;
        }
        return result;
    }

    public boolean writeScene(File file, Scene room) {
        boolean result = true;
        try {
            // Opening the stream creates or truncates the file; if it cannot be opened, the result
            // is false.
            result = writeScene(new FileOutputStream(file), room);
        } catch (FileNotFoundException ex) {
            Log.e(TAG, "scene write failure", ex);
            result = false;
        }
        return result;
    }

    public File getOutputFile() {
        // Falls back to scene.json in the output directory when no output file is set.
        if (_OutputFile == null) {
            _OutputFile = new File(_Dir, "scene.json");
        }
        return  _OutputFile;
    }

    @Override
    public File writeScene(Scene room) {
        File path = getOutputFile();
        // Returns the file on success and null on failure, so callers can tell the two apart
        // without catching exceptions.
        return writeScene(path, room) ? path : null;
    }
}
