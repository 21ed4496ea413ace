/*
 * Draws a 1080x1080 share image for a Status. It paints the background, the post picture, the
 * praise and comment counts with their icons, the optional area name, the round avatar, the user
 * name and the creation time. The result is returned. If a Resources.NotFoundException occurs, it
 * is printed and the image drawn so far is returned.
 */
package com.garretix.INDModules.share;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.garretix.R;
import com.garretix.entity.Status;
import com.garretix.tools.BitmapTool;
import com.garretix.tools.DateTool;
import com.garretix.tools.DeviceTool;

/**
 * 分享图
 */
public class BitmapPaint {
    public static Bitmap getBitmap(Context mContext, Status mStatus, Bitmap picBtm, Bitmap avatarBtm) {
        Bitmap mDetailsBtm = null;
        try {
            mDetailsBtm = Bitmap.createBitmap(1080, 1080, Bitmap.Config.ARGB_8888);
            Bitmap backB = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.share_bg);
            // The background is stretched to the full canvas and copied as a mutable ARGB_8888
            // bitmap.
            backB = BitmapTool.zoomBitmap(backB, 1080, 1080).copy(Bitmap.Config.ARGB_8888, true);
            picBtm = BitmapTool.zoomBitmap(picBtm, 762, 762);

            Canvas canvas = new Canvas(mDetailsBtm);

            canvas.drawColor(Color.parseColor("#ffffff"));
            canvas.drawBitmap(backB, 0, 0, null);
            Paint rpaint = new Paint();
            // Text sizes are converted from dp to px, so text scales with screen density while the
            // layout uses fixed pixel positions.
            rpaint.setTextSize(DeviceTool.Dp2Px(mContext, 12));
            rpaint.setColor(mContext.getResources().getColor(R.color.bendi_gray_share_text));


            // The picture covers x 166 to 928 and y 78 to 840, and the footer icons start just
            // below it at y 848.
            canvas.drawBitmap(picBtm, 166, 78, null);


            Bitmap img1 = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.share_zan);
            Bitmap img2 = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.share_comm);
            Bitmap img3 = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.share_location);
            img1 = BitmapTool.zoomBitmap(img1, 34, 34);
            img2 = BitmapTool.zoomBitmap(img2, 34, 34);
            img3 = BitmapTool.zoomBitmap(img3, 34, 34);

            // With an area, the counts sit on the left and the area name is right-aligned to end
            // at x 932. Its 34 px icon is placed 54 px before the text. For example, a 120 px name
            // starts at 812 and its icon at 758.
            if(mStatus.getArea()!=null){
                canvas.drawBitmap(img1, 166, 848, rpaint);
                // y 880 is the text baseline, placed near the bottom of the icons, which span y
                // 848 to 882.
                canvas.drawText(mStatus.getPraises() + "", 220, 880, rpaint);

                canvas.drawBitmap(img2, 326, 848, rpaint);
                canvas.drawText(mStatus.getComments() + "", 380, 880, rpaint);

                float strWidth = rpaint.measureText(mStatus.getArea().getName());
                canvas.drawText(mStatus.getArea().getName(), 932-strWidth, 880, rpaint);

                canvas.drawBitmap(img3, 878 - strWidth, 848, null);

            }else{
                // Without an area, both groups shift left by the width of the comment count, so
                // that count ends at x 932. For a 30 px count, its text starts at 902, its icon at
                // 848, the praise text at 742 and the praise icon at 688.
                float strWidth = rpaint.measureText(mStatus.getComments()+"");
                canvas.drawBitmap(img1, 718-strWidth, 848, null);
                canvas.drawText(mStatus.getPraises()+"", 772-strWidth, 880, rpaint);

                canvas.drawBitmap(img2, 878-strWidth, 848, null);
                canvas.drawText(mStatus.getComments()+"", 932-strWidth, 880, rpaint);
            }

            // The avatar is scaled to 102 px, rounded and placed at x 166. The name and time start
            // at x 284, to the right of it.
            avatarBtm = BitmapTool.zoomBitmap(avatarBtm, 102, 102);
            avatarBtm = BitmapTool.toRoundBitmap(avatarBtm);
            canvas.drawBitmap(avatarBtm, 166, 912, null);

            Paint mpaint = new Paint();
            mpaint.setTextSize(DeviceTool.Dp2Px(mContext, 14));
            mpaint.setColor(mContext.getResources().getColor(R.color.bendi_blue_text));
            canvas.drawText(mStatus.getUser().getName(), 284, 954, mpaint);

            Paint lpaint = new Paint();
            lpaint.setTextSize(DeviceTool.Dp2Px(mContext, 10));
            lpaint.setColor(mContext.getResources().getColor(R.color.bendi_gray_share_text));
            // The created time is multiplied by 1000L in long arithmetic before it is formatted.
            canvas.drawText(DateTool.shareToMinute(mStatus.getCreatedTime()* 1000L), 284, 994, lpaint);
            // The scaled background and icon bitmaps are released once they have been drawn.
            backB.recycle();
            img1.recycle();
            img2.recycle();
            img3.recycle();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return mDetailsBtm;
    }
}
