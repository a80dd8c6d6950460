/*
 * Builds "more apps" promotion panels into a LinearLayout that the caller supplies. There are
 * three layouts: a three-column grid made from an inflated item layout, a three-column grid built
 * fully in code, and a full-width list of banners. Every cell's click first notifies the optional
 * MoreAppCallback and then opens the item URL through a Play Store intent. Icons load through
 * Glide in loadCircularImage, which reads borderType when the request is made and reads borderSize
 * and borderColor only when the bitmap arrives. Because of this, changing those fields after
 * building can still affect icons that are loading.
 */
package app.moreapp

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.net.Uri
import android.util.StateSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup.LayoutParams
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import app.camera.DensityUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.signature.ObjectKey
import com.ster.face.funcam.R
import com.ster.face.funcam.moreapp.LayoutedTextView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Keeps two handles: the activity launches intents and supplies display metrics, and the separate
 * context builds views, does dp conversions and styles backgrounds.
 */
class MoreAppView {

    var mActivity: Activity
    /**
     * Nullable, but only applyBackground checks it: when it is null, cells get no rounded
     * background. The other builders pass it straight to view constructors.
     */
    private var context:Context?=null;
    /**
     * Invoked before the store opens, with GA_TAG, the item title and the item URL, any of which
     * except the tag may be null.
     */
    var mCallbackMoreAppClicked:MoreAppCallback? = null
    /**
     * Named companion, so openPlayStore can be called without an instance.
     */
    companion object MarketLauncher {
        const val GA_TAG = "moreapp"
        /**
         * loadCircularImage treats any borderType other than BORDER_CIRCLE and BORDER_ROUND_RECT
         * like this value and adds no Glide transform.
         */
        const val BORDER_NORMAL = 0
        const val BORDER_CIRCLE = 1
        const val BORDER_ROUND_RECT = 2
        /**
         * The intent is restricted to the Play Store package; when that app is absent nothing
         * opens.
         */
        fun openPlayStore(activity: Activity, url: String) {
            val marketIntent = Intent(Intent.ACTION_VIEW)
            marketIntent.data = Uri.parse(url)
            marketIntent.setPackage("com.android.vending")
            try {
                activity.startActivity(marketIntent)
            } catch (e: ActivityNotFoundException) {
                // A missing store app is only printed, so callers and the click callback get no
                // failure signal.
                e.printStackTrace()
            }
        }
    }

    /**
     * If no custom border, leave borderType as {@link MoreAppView#BORDER_NORMAL} otherwise use {@link MoreAppView#BORDER_CIRCLE} or {@link MoreAppView#BORDER_ROUND_RECT}
     *
     * Set size to 0 for no border
     */
    var borderSize  = 1f
    var borderColor = Color.WHITE
    /**
     * createBitmapWithBorder treats every type except BORDER_CIRCLE as a rounded rectangle. That
     * includes BORDER_NORMAL, which reaches it whenever borderSize is above zero.
     */
    var borderType  = BORDER_NORMAL


    /**
     * Leaves the defaults in place. Because borderSize starts at 1f, even plain icons pass through
     * createBitmapWithBorder and gain a one-pixel transparent margin.
     */
    constructor(activity: Activity,context:Context) {
        this.mActivity = activity;
        this.context = context;
    }

    constructor(activity: Activity, context:Context, borderType:Int, borderColor:Int, borderSize:Float) {

        this.mActivity = activity;
        this.context = context;

        this.borderType = borderType
        this.borderColor = borderColor
        this.borderSize = borderSize
    }

    /**
     * Same effect as assigning the property. Passing null stops notifications but clicks still
     * open the store.
     */
    fun setCallback(cb: MoreAppCallback?){
        this.mCallbackMoreAppClicked = cb;
    }
    /**
     * A null URL still lets the callback fire but opens nothing.
     */
    private fun openUrl (url:String?) {
        if (url != null)
            openPlayStore(mActivity, url)
    }

    private fun loadIcon(iconPath: String?, iv: ImageView) = iv.loadCircularImage(iconPath)

    /**
     * Pressed color keeps the RGB and scales alpha by 0.7. For the first palette color, alpha 0xdd
     * = 221 gives 154.7, truncated to 154.
     */
    private fun applyBackground(linearLayout: LinearLayout, normalColor: Int) {
        val ctx = context ?: return

        // Background normal
        val shapeNormal = GradientDrawable().apply {
            setColor(normalColor)
            cornerRadius = DensityUtil.dpToPx(ctx, 6).toFloat() // bo góc 6dp
        }

        // Background khi click (mờ lại)
        val pressedColor = Color.argb(
            (Color.alpha(normalColor) * 0.7f).toInt(), // 70% opacity
            Color.red(normalColor),
            Color.green(normalColor),
            Color.blue(normalColor)
        )
        val shapePressed = GradientDrawable().apply {
            setColor(pressedColor)
            cornerRadius = DensityUtil.dpToPx(ctx, 6).toFloat()
        }

        // The pressed state must be added before the wildcard, because StateListDrawable uses the
        // first matching entry and the wildcard matches every state.
        val stateList = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_pressed), shapePressed)
            addState(StateSet.WILD_CARD, shapeNormal)
        }

        linearLayout.background = stateList
    }
    /**
     * Generates Java overloads so Java callers can leave out the trailing defaulted arguments.
     */
    @JvmOverloads
    fun buildGrid(
        inflater: LayoutInflater,
        linRoot: LinearLayout,
        listMore: List<MoreAppItem>,
        textSize: Int = -1,
        applyTextcolor: Boolean = false,
        textColor: Int = -1,
    ) {
        // Integer division plus the remainder check rounds up. For example, 7 items give 2 and
        // then 3 rows, and 6 items stay at 2 rows.
        var rows: Int = listMore.size / 3
        // Colors cycle by absolute position using pos % 6, so the seventh item (pos 6) reuses the
        // first color.
        val colorList = ArrayList<Int>().apply {
            add(Color.parseColor("#ddf0647b"))
            add(Color.parseColor("#dd87ddfe"))
            add(Color.parseColor("#ddfdd385"))
            add(Color.parseColor("#dd4b46a6"))
            add(Color.parseColor("#dd4ed0c0"))
            add(Color.parseColor("#dd3162a2"))
        }
        if (listMore.size % 3 != 0) {
            rows += 1
        }
        for (rowIndex in 0 until rows) {
            val rowLayout = LinearLayout(context)
            rowLayout.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            rowLayout.orientation = LinearLayout.HORIZONTAL

            for (colIndex in 0 until 3) {
                val pos = rowIndex * 3 + colIndex
                // Inflated with the row as parent only for layout params, then added explicitly
                // below. Positions past the list end still add a blank inflated view so the last
                // row keeps three slots.
                val view = inflater.inflate(R.layout.list_item_moreapp, rowLayout, false)
                if (pos < listMore.size) {
                    val item = listMore[pos]

                    // Assumes the item layout's root is a LinearLayout. Any other root makes this
                    // cast throw.
                    val cell = view as LinearLayout
                    val color = colorList[pos % colorList.size]
                    applyBackground(cell, color)

                    view.setOnClickListener {
                        if(mCallbackMoreAppClicked!=null){
                            mCallbackMoreAppClicked!!.onMoreAppClicked(GA_TAG,item.title,item.url)
                        }
                        openUrl(item.url)

                    }

                    val iv = view.findViewById<ImageView>(R.id.listmoreapp_iv)
                    loadIcon(item.iconPath, iv)

                    val tv = view.findViewById<LayoutedTextView>(R.id.listmoreapp_tv)
                    // Default -1 keeps the size from the layout. Otherwise the value is applied in
                    // the TextView's default sp unit.
                    if (textSize >= 0) tv.setTextSize(textSize.toFloat())
                    // A separate flag is needed because the default textColor -1 is itself a valid
                    // color int, opaque white.
                    if (applyTextcolor) tv.setTextColor(textColor)
                    // Each "- " becomes a line break, so "A - B" shows as "A " over "B". A null
                    // title leaves the text empty.
                    tv.text = item.title?.replace("- ", "\n")
                    tv.setShadowLayer(
                        1.6f,   // radius
                        2f,   // offset X
                        2f,   // offset Y
                        Color.parseColor("#66444444") // shadow color
                    )

                }
                rowLayout.addView(view)
            }

            linRoot.addView(rowLayout)
        }
    }

    @JvmOverloads
    fun buildRows(
        linRoot: LinearLayout,
        listMore: List<MoreAppItem>,
        textSize: Int = -1,
        applyTextcolor: Boolean = false,
        textColor: Int = -1
    ) {
        // Rows round up as in buildGrid, so 6 items give 2 rows and 7 give 3.
        val rows = (listMore.size + 2) / 3
        // Margin around each cell. The title margins below are derived from it.
        val margin = DensityUtil.dpToPx(context, 7)

        val colorList = ArrayList<Int>().apply {
            add(Color.parseColor("#ddf0647b")) // pink
            add(Color.parseColor("#dd87ddfe")) // blue
            add(Color.parseColor("#ddfdd385")) // yellow
            add(Color.parseColor("#dd4b46a6")) // purple
            add(Color.parseColor("#dd4ed0c0")) // teal
            add(Color.parseColor("#dd3162a2")) // dark blue
        }

        for (rowIndex in 0 until rows) {
            val rowLayout = LinearLayout(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                orientation = LinearLayout.HORIZONTAL
            }

            for (colIndex in 0 until 3) {
                val pos = rowIndex * 3 + colIndex
                if (pos < listMore.size) {
                    val item = listMore[pos]

                    // Zero width with weight 1 splits each row into three equal columns whatever
                    // the content widths.
                    val cell = LinearLayout(context).apply {
                        layoutParams = LinearLayout.LayoutParams(
                            0,
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            1f
                        ).apply {
                            setMargins(margin, margin, margin, margin)
                        }

                        // These paddings are raw pixels, unlike the dp-based margins.
                        setPadding(15, 10, 10, 10)
                        gravity = Gravity.LEFT
                        orientation = LinearLayout.VERTICAL

                        val color = colorList[pos % colorList.size]
                        applyBackground(this, color)

                        // Set explicitly before the listener. The listener would also make the
                        // view clickable.
                        isClickable = true
                        setOnClickListener {
                            if(mCallbackMoreAppClicked!=null){
                                mCallbackMoreAppClicked!!.onMoreAppClicked(GA_TAG,item.title,item.url)
                            }
                            openUrl(item.url)

                        }
                    }

                    val icon = ImageView(context).apply {
                        // Qualified because, inside ImageView.apply, a bare context would resolve
                        // to the view's own context property rather than this class's field. The
                        // icon is a 64dp square.
                        val sizePx = DensityUtil.dpToPx(this@MoreAppView.context,64)
                        layoutParams = LinearLayout.LayoutParams(
                            sizePx,
                            sizePx
                        ).apply {
                            setMargins(0, margin, 0, margin)
                        }
                        // Calls the member extension on the new ImageView, so the border settings
                        // of this MoreAppView apply.
                        loadIcon(item.iconPath, this)
                    }

                    val title = LayoutedTextView(context).apply {
                        layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        ).apply {
                            // At a 14px margin, the top margin is 21px and the bottom is 16px,
                            // because 16.8 truncates.
                            setMargins(0, (margin * 1.5f).toInt(), 0, (margin * 1.2f).toInt())
                        }
                        gravity = Gravity.LEFT
                        if (textSize >= 0) this.textSize = textSize.toFloat()
                        if (applyTextcolor) setTextColor(textColor)
                        setPadding(5, 5, 5, 5)
                        // Fixing both min and max lines at 2 keeps every title block the same
                        // height, so cells in a row line up whether the title has one or two
                        // lines.
                        maxLines = 2
                        minLines = 2

                        text = item.title?.replace("- ", "\n")
                        setShadowLayer(
                            1.6f,   // radius
                            2f,   // offset X
                            2f,   // offset Y
                            Color.parseColor("#66444444") // shadow color
                        )
                    }

                    cell.addView(icon)
                    cell.addView(title)
                    rowLayout.addView(cell)

                } else {
                    // Empty cell to maintain layout balance
                    val emptyCell = LinearLayout(context).apply {
                        layoutParams = LinearLayout.LayoutParams(
                            0,
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            1f
                        )
                        setPadding(7, 7, 7, 7)
                        gravity = Gravity.CENTER
                        orientation = LinearLayout.VERTICAL
                    }
                    rowLayout.addView(emptyCell)
                }
            }

            linRoot.addView(rowLayout)
        }
    }

    /**
     * Adds one full-width banner per item in list order. The banner height is the same for all
     * items.
     */
    fun buildList(linRoot: LinearLayout, listMore: List<MoreAppItem>) {
        // Calculate banner height
        val displayMetrics = mActivity.resources.displayMetrics

        // Equals density × 36. At density 2 this gives 72, which is truncated and then passed to
        // DensityUtil.dpToPx as a dp value.
        val matchParentWidth = displayMetrics.density * 160.0F * 0.225F
        val iHeight: Int = DensityUtil.dpToPx(context,matchParentWidth.toInt())

        val margin: Int = DensityUtil.dpToPx(context,5)

        val countItems = listMore.size
        for (i in 0 until countItems) {
            val item = listMore[i]
            val bg = LinearLayout(context)
            val lpbg = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            lpbg.setMargins(0, margin, 0, margin)
            bg.layoutParams = lpbg
            bg.orientation = LinearLayout.VERTICAL
            // Dark gray at alpha 180 of 255, so the content behind shows through.
            bg.setBackgroundColor(Color.argb(180, 30, 30, 30))
            bg.isClickable = true

            bg.setOnClickListener {
                if(mCallbackMoreAppClicked!=null){
                    mCallbackMoreAppClicked!!.onMoreAppClicked(GA_TAG,item.title,item.url)
                }
                openUrl(item.url)

            }

            val tvTitle = TextView(context)
            val lpParams = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            tvTitle.layoutParams = lpParams
            tvTitle.text = item.title
            // Integer division: a 5px margin gives 2px of padding.
            tvTitle.setPadding(margin / 2, margin / 2, margin / 2, margin / 2)
            tvTitle.textSize = 16f

            val iv = ImageView(context)
            val lp = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, iHeight)
            iv.layoutParams = lp
            // FIT_XY stretches the loaded bitmap to full width and iHeight regardless of its
            // aspect ratio. Any border transform from loadCircularImage still applies first.
            iv.scaleType = ImageView.ScaleType.FIT_XY

            loadIcon(item.iconPath, iv)
            bg.addView(tvTitle)
            bg.addView(iv)
            linRoot.addView(bg)
        }
    }
    /**
     * Grows the bitmap by twice borderSize in each dimension, truncated. For example, 100×80 with
     * borderSize 1.5 gives offset 3 and a 103×83 canvas. Circle radius = min(50, 40) = 40,
     * centered at (51.5, 41.5). The parameter borderColor shadows the field, and callers pass the
     * field explicitly.
     */
    fun Bitmap.createBitmapWithBorder(borderSize: Float, borderColor: Int = Color.WHITE): Bitmap {
        val borderOffset = (borderSize * 2).toInt()
        val halfWidth = width / 2
        val halfHeight = height / 2
        val circleRadius = Math.min(halfWidth, halfHeight).toFloat()

        val newBitmap = Bitmap.createBitmap(width + borderOffset, height + borderOffset, Bitmap.Config.ARGB_8888)
        val circleCenterLeft = (halfWidth + borderSize).toFloat()
        val circleCenterTop = (halfHeight + borderSize).toFloat()
        val paint = Paint()
        val canvas = Canvas(newBitmap)
        // Clears the new canvas to fully transparent, so only the mask drawn next becomes opaque.
        canvas.drawARGB(0, 0, 0, 0)

        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL

        if (borderType == MoreAppView.BORDER_CIRCLE)
            // This fill is a mask. Its color does not matter, because SRC_IN keeps only the source
            // pixels where the mask has alpha.
            canvas.drawCircle(circleCenterLeft, circleCenterTop, circleRadius, paint)
        else
            canvas.drawRoundRect(RectF().apply { set(0f, 0f, newBitmap.width.toFloat(), newBitmap.height.toFloat()) }, borderSize, borderSize, paint)

        // SRC_IN draws the source bitmap, offset by borderSize, clipped to the circle or rounded
        // rectangle just drawn.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(this, borderSize, borderSize, paint)
        // Cleared so the ring below draws normally instead of being clipped to the mask.
        paint.xfermode = null

        // Only the circle type gets a visible ring. The rounded-rectangle type just gets its
        // transparent margin and corner clipping.
        if (borderType == MoreAppView.BORDER_CIRCLE && borderSize > 0) {
            paint.apply {
                style = Paint.Style.STROKE
                color = borderColor
                strokeWidth = borderSize
            }

            canvas.drawCircle(circleCenterLeft, circleCenterTop, circleRadius, paint)
        }

        return newBitmap
    }
    /**
     * The model is handed to Glide's load unchanged, so the accepted types are whatever Glide
     * accepts. borderType chooses the transform: circle crop, center crop with 6px rounded
     * corners, or none.
     */
    fun <T> ImageView.loadCircularImage(model: T) {
        var loaded = Glide.with(context)
            .asBitmap()
            .load(model)

        when (borderType) {
            BORDER_CIRCLE -> loaded = loaded.apply(RequestOptions.circleCropTransform())
            BORDER_ROUND_RECT -> {
                val requestOptions = RequestOptions()
                    .transform(CenterCrop(), RoundedCorners(6))
                loaded = loaded.apply(requestOptions)
            }
        }

        // The signature is today's date string, so Glide's cached result for a model is reused
        // only within the same calendar day and reloaded on the next.
        val currentDateKey = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date())
            ?: (System.currentTimeMillis() / (24 * 60 * 60 * 1000)).toString()

        loaded.signature(ObjectKey(currentDateKey))
            .into(object : BitmapImageViewTarget(this) {
                // A null result clears the image. Otherwise, a positive borderSize wraps the
                // bordered bitmap, and the circle type additionally marks the drawable as
                // circular.
                override fun setResource(resource: Bitmap?) {
                    if (resource != null)
                        setImageDrawable(
                            if (borderSize > 0)
                                RoundedBitmapDrawableFactory.create(
                                    resources,
                                    resource.createBitmapWithBorder(borderSize, borderColor)
                                ).apply { if (borderType == BORDER_CIRCLE) isCircular = true }
                            else
                                RoundedBitmapDrawableFactory.create(
                                    resources,
                                    resource
                                ).apply { if (borderType == BORDER_CIRCLE) isCircular = true }
                        )
                    else setImageDrawable(null)
                }
            })
    }


}
