/*
 * Turns a mixed list of Section headers and ProductItem entries into a RecyclerView grid. The
 * constructor replaces the grid's span lookup so that each entry's type sets its row width.
 * getItemViewType returns a layout resource id, which onCreateViewHolder inflates directly and
 * MenuViewHolder uses to choose which child views to look up. onBindViewHolder fills those views
 * and sends item clicks, section clicks and toggle changes to the two listeners. Item icons come
 * from a URL through Glide, with a bundled drawable picked by icon name as the error image.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.ToggleButton
import com.zendelin.tsreload2.R
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions

class MenuAdapter(private val mContext: Context,
                   private val mDataArrayList: ArrayList<Any>,
                   gridLayoutManager: GridLayoutManager,
                   private val mItemClickListener: SectionCallback,
                   private val mSectionStateChangeListener: SectionStateChangeListener) : RecyclerView.Adapter<MenuAdapter.MenuViewHolder>() {

    /**
     * Layout resource ids serve directly as view type values, so the type compared during binding
     * is the same id that was inflated.
     */
    companion object {
        var sectionLayout = R.layout.layout_section
        var itemLayout = R.layout.item_menu
    }

    init {
        // Section headers take the whole row, menu items a single cell
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Example: with spanCount 3, a Section position returns 3 and fills its row, while
            // each ProductItem returns 1, so three items share a row.
            override fun getSpanSize(position: Int) = when (isSection(position)) {
                true -> gridLayoutManager.spanCount
                else -> 1
            }
        }
    }

    override fun getItemCount() = mDataArrayList.size

    /**
     * Returning the layout id here lets onCreateViewHolder pass viewType straight to inflate, with
     * no separate mapping table.
     */
    override fun getItemViewType(position: Int) = when (isSection(position)) {
        true -> sectionLayout
        else -> itemLayout
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder {
        val layout = LayoutInflater.from(mContext).inflate(viewType, parent, false)
        return MenuViewHolder(layout, viewType)
    }

    /**
     * Any entry that is not a Section counts as a product item, and binding casts such entries to
     * ProductItem.
     */
    fun isSection(position: Int) = mDataArrayList[position] is Section

    override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {
        // The type stored in the holder is used here; it was derived from isSection when the
        // holder was created.
        val itemViewType = holder.viewType
        if(itemViewType == itemLayout){
            val item = mDataArrayList[position] as ProductItem
            // Only the part before the first "|" is shown as caption
            val nameSubs: List<String> = item.name.split("|")
            if(nameSubs.isNotEmpty()){
                holder.itemTextView.text =nameSubs[0]
            }else{
                holder.itemTextView.text = item.name
            }
            loadIcon(mContext, item.icon, item.url, holder.itemImage)

            // The listener is replaced on each bind, so it captures the item now at this position
            // rather than the one the recycled view last showed.
            holder.view.setOnClickListener {
                mItemClickListener.onMenuClicked(item)
            }

        }else if (itemViewType == sectionLayout){
            val section = mDataArrayList[position] as Section
            holder.sectionTextView.text = section.name
            // Listeners are set again on every bind so a recycled view reports the section now at
            // this position; the old toggle listener goes first, so setting the state calls none.
            holder.sectionTextView.setOnClickListener { mItemClickListener.onSectionSelected(section) }
            holder.sectionToggleButton.setOnCheckedChangeListener(null)
            // The checked state comes from section.isVisible each time, so a recycled toggle never
            // keeps another section's state.
            holder.sectionToggleButton.isChecked = section.isVisible
            holder.sectionToggleButton.setOnCheckedChangeListener { buttonView, isChecked ->
                mSectionStateChangeListener.onSectionStateChanged(section, isChecked)
            }
        }
    }
    /**
     * Picks the error drawable first, then starts a Glide request for mUrl that shows the blank
     * icon while loading and that drawable if the load fails. Any exception raised while building
     * the request is caught and ignored, so one bad entry does not stop binding.
     */
    fun loadIcon(ctx: Context, mIcon: String, mUrl : String, mImgProfile: ImageView){
        try{
            Log.i("CEKURL", mUrl)
            // Bundled icon matching the name, blank icon otherwise
            var d: Drawable
            when(mIcon) {
                "icm_10" -> d  = ctx.getResources().getDrawable(R.drawable.icm_10)
                "icm_15" -> d  = ctx.getResources().getDrawable(R.drawable.icm_15)
                "icm_20" -> d = ctx.getResources().getDrawable(R.drawable.icm_20)
                "icm_25" -> d = ctx.getResources().getDrawable(R.drawable.icm_25)
                "icm_30" -> d = ctx.getResources().getDrawable(R.drawable.icm_30)
                "icm_50" -> d = ctx.getResources().getDrawable(R.drawable.icm_50)
                "icm_data" -> d = ctx.getResources().getDrawable(R.drawable.icm_data)
                "icm_bawaan" -> d = ctx.getResources().getDrawable(R.drawable.icm_bawaan)
                "icm_100" -> d = ctx.getResources().getDrawable(R.drawable.icm_100)
                "icm_150" -> d = ctx.getResources().getDrawable(R.drawable.icm_150)
                "icm_200" -> d = ctx.getResources().getDrawable(R.drawable.icm_200)
                "icm_0" -> d  = ctx.getResources().getDrawable(R.drawable.icm_0)
                "icm_1" -> d = ctx.getResources().getDrawable(R.drawable.icm_1)
                "icm_2" -> d = ctx.getResources().getDrawable(R.drawable.icm_2)
                "icm_3" -> d = ctx.getResources().getDrawable(R.drawable.icm_3)
                "icm_4" -> d = ctx.getResources().getDrawable(R.drawable.icm_4)
                "icm_5" -> d = ctx.getResources().getDrawable(R.drawable.icm_5)
                else -> d  = ctx.getResources().getDrawable(R.drawable.ic_blank_icon)
            }

            // Glide.with(ctx) ties the request to the lifecycle of the given context, and into()
            // replaces any earlier request on the same ImageView.
            val requestBuilder = Glide.with(ctx).load(mUrl)
            requestBuilder.apply(RequestOptions().placeholder(R.drawable.ic_blank_icon).error(d).priority(Priority.HIGH))
            requestBuilder.into(mImgProfile)

        }catch (ex : Exception){}
    }

    /**
     * Looks up only the child views that belong to its type. The other pair of lateinit fields
     * stays unset, and reading them throws UninitializedPropertyAccessException, so callers must
     * check viewType before touching either pair.
     */
    class MenuViewHolder(val view: View, val viewType: Int): RecyclerView.ViewHolder(view) {
        lateinit var itemTextView: TextView
        lateinit var itemImage: ImageView
        lateinit var sectionTextView: TextView
        lateinit var sectionToggleButton: ToggleButton
        init {
            // Any viewType other than itemLayout is treated as a section layout, matching the two
            // values getItemViewType can return.
            when(viewType == itemLayout) {
                true -> {
                    itemTextView = view.findViewById<View>(R.id.tvCaption) as TextView
                    itemImage = view.findViewById<View>(R.id.imgIcon) as ImageView
                    val imgNew =  view.findViewById<View>(R.id.imgNew) as ImageView
                }
                else -> {
                    sectionTextView = view.findViewById<View>(R.id.text_section) as TextView
                    sectionToggleButton = view.findViewById<View>(R.id.toggle_button_section) as ToggleButton
                }
            }

        }
    }

}
