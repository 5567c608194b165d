/*
 * Turns bitmaps into round images and loads them into an ImageView through Glide.
 * loadCircularImage requests a circle-cropped bitmap. When border is above zero, its target passes
 * the result to circleCrop, which hands off to drawCircleBitmap to add a colored ring. The final
 * bitmap is wrapped in a circular RoundedBitmapDrawable.
 */
package app.ui

import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.BitmapImageViewTarget
import kotlin.math.min
import com.bumptech.glide.request.RequestOptions

/**
 * The output grows by twice the border on each axis, and the circle is centered past that border;
 * e.g. 100x80 with border 4 gives a 108x88 bitmap, radius 40 and center (54, 44).
 */
private fun drawCircleBitmap(bitmap: Bitmap, border: Float, borderColor: Int): Bitmap {
    val borderWidth = (2 * border).toInt()
    val halfWidth = bitmap.width / 2
    val halfHeight = bitmap.height / 2
    val radius = min(halfWidth, halfHeight).toFloat()

    val outputWidth = bitmap.width + borderWidth
    val outputHeight = bitmap.height + borderWidth

    val ret = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888)

    val centerX = halfWidth.toFloat() + border
    val centerY = halfHeight.toFloat() + border

    val paint = Paint()
    val canvas = Canvas(ret)

    canvas.drawARGB(0, 0, 0, 0)   // background

    paint.isAntiAlias = true
    paint.style = Paint.Style.FILL
    canvas.drawCircle(centerX, centerY, radius, paint)    // draw circle

    // SRC_IN keeps the bitmap's pixels only where the filled circle was drawn, so the fill color
    // itself never shows.
    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    canvas.drawBitmap(bitmap, border, border, paint)

    // border ring
    paint.xfermode = null
    paint.style = Paint.Style.STROKE
    paint.color = borderColor
    // The stroke is centered on the radius, so half the ring covers the image edge and half lies
    // in the added padding.
    paint.strokeWidth = border
    canvas.drawCircle(centerX, centerY, radius, paint)

    return ret
}

fun circleCrop(bitmap: Bitmap, border: Float, color: Int): Bitmap {
    return drawCircleBitmap(bitmap, border, color)
}

inline fun <T> ImageView.loadCircularImage(url: T, border: Float = 0f, color: Int = Color.WHITE) {
    Glide.with(context)
        .asBitmap()
        .load(url)
        .apply(RequestOptions.circleCropTransform())
        .into(object : BitmapImageViewTarget(this@loadCircularImage) {
            override fun setResource(resource: Bitmap?) {
                val roundModel = resource?.let {
                    val circleBitmap = if (border > 0) circleCrop(it, border, color) else it
                    RoundedBitmapDrawableFactory.create(resources, circleBitmap)
                        .apply {
                            isCircular = true
                        }
                }
                setImageDrawable(roundModel)
            }
        })
}
