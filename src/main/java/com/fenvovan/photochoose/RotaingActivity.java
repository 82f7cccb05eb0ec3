/*
 * Shows an image chosen by file path, turns it clockwise in 90-degree steps on request, and saves
 * the result as a new file whose path goes back to the caller. processLogic decodes a downsampled
 * copy into the bitmap field. Each rotate click replaces that field with a turned copy, so the
 * turns add up. Save compresses whatever the field holds at that moment.
 */
package com.fenvovan.photochoose;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.fenvovan.BaseActivity;
import com.fenvovan.R;
import com.fenvovan.FenvoVanApplication;
import com.fenvovan.utils.Constant;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * 旋转图片
 *
 */
public class RotaingActivity extends BaseActivity {
    /** 旋转、并缩放所需图片 */
    private ImageView rotaing_iv;
    /** 取消 */
    private Button rotaing_cancel;
    /** 保存*/
    private Button rotaing_save;
    /**右旋*/
    private Button rotaing_rotate_right;
    /**Matrix*/
    private Matrix matrix;
    /**图片1宽度*/
    private int myWidth;
    /**图片1长度*/
    private int myHeight;
    /**图片路径*/
	private String path;
	
	private Context context = this;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_rotaing);
        FenvoVanApplication.getInstance().addActivity(this);
        FenvoVanApplication.getInstance().addLoginActivity(this);
    }

    @Override
    protected void findViewById() {
        rotaing_iv = (ImageView) findViewById(R.id.rotaing_iv);
        rotaing_cancel = (Button) findViewById(R.id.rotaing_cancel);
        rotaing_save = (Button) findViewById(R.id.rotaing_save);
        rotaing_rotate_right = (Button) findViewById(R.id.rotaing_rotate_right);
    }

    @Override
    protected void setListener() {
        rotaing_cancel.setOnClickListener(this);
        rotaing_save.setOnClickListener(this);
        rotaing_rotate_right.setOnClickListener(this);
    }
    
    /**图片*/
 	private Bitmap bitmap;
    /**
     * Needs a 'path' extra that names a decodable image. A missing extra makes new File(null)
     * throw, and an undecodable file leaves bitmap null, so the call fails at getWidth.
     */
    @Override
    protected void processLogic() {
    	path = getIntent().getStringExtra("path");
    	File sourceFile = new File(path);
    	BitmapFactory.Options opts = new BitmapFactory.Options();
    	// The sample size follows the file's byte size, not its pixel size. For example, a 1,000
    	// KB file is above 800 KB but not above 1.2 MB, so inSampleSize is 3. Anything above 3 MB
    	// is decoded at 1/8 per side.
    	if(sourceFile.length() <= 200 * 1024)
    	{
    		opts.inSampleSize = 1;
    	}else if(sourceFile.length() <= 800 * 1024)
    	{
    		opts.inSampleSize = 2;
    	}else if(sourceFile.length() <= 1.2 * 1024 * 1024)
    	{
    		opts.inSampleSize = 3;
    	}else if(sourceFile.length() <= 3 * 1024 * 1024)
    	{
    		opts.inSampleSize = 4;
    	}else
    	{
    		opts.inSampleSize = 8;
    	}
    	bitmap = BitmapFactory.decodeFile(path, opts);
    	myWidth = bitmap.getWidth();
		myHeight = bitmap.getHeight();
        matrix = new Matrix();
        Drawable drawable = new BitmapDrawable(bitmap);
        rotaing_iv.setImageDrawable(drawable);
    }

    /**
     * 图片旋转
     * 
     * @param angle
     */
    private Bitmap rotaingImageView(int angle) {
        // 旋转图片 动作：bitmap 已是上次转好的图，这次只再转 angle，宽高取它现在的
        matrix.setRotate(angle);
        System.out.println("angle2=" + angle);
        // 创建新的图片
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        Drawable drawable = new BitmapDrawable(resizedBitmap);
        rotaing_iv.setImageDrawable(drawable);
        // onClick stores this result as bitmap, so four clicks bring back the first orientation.
        return resizedBitmap;
    }
    
    /**
     * Returns the new file's path, or null if the file can't be opened or written, for example
     * when the images folder doesn't exist.
     */
    public String saveToLocal(Bitmap bm){
    	String path = Constant.IMAGE_PATH+"/"+String.valueOf(new Date().getTime())+".png";
		FileOutputStream fos;
		try {
		fos = new FileOutputStream(path);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 75, baos);
				// The trial JPEG is only measured and never written. Integer division puts the
				// cutoff at 51,200 bytes; below that, the bitmap is written straight to the file
				// at quality 75.
				if(baos.toByteArray().length / 1024 < 50)
				{
					bm.compress(Bitmap.CompressFormat.JPEG, 75, fos);
				}else
				{
					int quality = 100;
					// Retries at quality 100, 90, 80, 70 and 60, stopping as soon as the output is
					// at most 50 KB. After the try at 60, quality drops to 50 and the loop ends
					// even if the output is still larger. A trial of exactly 50 KB skips the loop
					// and keeps the quality-75 bytes.
					while((baos.toByteArray().length / 1024 > 50)&&quality > 50)
					{
						baos.reset();
						bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
						quality -= 10;
					}
					ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// The reduced JPEG is decoded again with a sample size taken from its byte
					// count (300 KB gives 2), then re-encoded at quality 75 into the file.
					int size = baos.toByteArray().length;
					if(size <= 100 * 1024)
					{
						opts.inSampleSize = 1;
					}else if(size <= 400 * 1024)
					{
						opts.inSampleSize = 2;
					}else if(size <= 800 * 1024)
					{
						opts.inSampleSize = 3;
					}else if(size <= 1024 * 1024)
					{
						opts.inSampleSize = 4;
					}else
					{
						opts.inSampleSize = 8;
					}
					Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, opts);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
				}
		fos.flush();
		fos.close();
		} catch (FileNotFoundException e) {
		e.printStackTrace();
		path = null;
		}catch (IOException e) {
		e.printStackTrace();
		path = null;
		}
		return path;
	}
    

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rotaing_cancel:
            // Finishing without setResult leaves the caller with RESULT_CANCELED and no path.
            finish();
            break;
        case R.id.rotaing_save:
            //保存
            path = saveToLocal(bitmap);
            Intent intent = new Intent();
            // 保存失败时返回""，调用方据此不上传
            intent.putExtra("path", path == null ? "" : path);
            setResult(RESULT_OK, intent);
            finish();
            break;
        case R.id.rotaing_rotate_right:
            bitmap = rotaingImageView(90);
            break;
        default:
            break;
        }
    }

}
