/*
 * Wraps one RecyclerView item view and caches child lookups. getView and getViewOrNull check a
 * SparseArray keyed by view id first and call findViewById only on a miss, then store the result,
 * so an id that is found is searched only once per holder. setText goes through getView and
 * returns the holder so calls can chain.
 */
package app.holder

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class SparseViewHolder(private val convertView: View) : RecyclerView.ViewHolder(convertView) {

    // Child views already looked up, keyed by view id
    private val viewCache: SparseArray<View> = SparseArray()

    fun setText(viewId: Int, text: CharSequence): SparseViewHolder {
        getView<TextView>(viewId)?.text = text
        return this
    }

    /**
     * A null lookup result is stored as well, but SparseArray.get then returns null again, so an
     * id with no view is searched again on every call.
     */
    fun <T : View> getView(viewId: Int): T {
        var view = viewCache.get(viewId)
        if (view == null) {
            view = convertView.findViewById(viewId)
            viewCache.put(viewId, view)
        }
        return view as T
    }

    fun <T : View> getViewOrNull(viewId: Int): T? {
        var view = viewCache.get(viewId)
        if (view == null) {
            view = convertView.findViewById(viewId)
            viewCache.put(viewId, view)
        }
        return view as? T
    }

    companion object Factory {
        fun create(context: Context, parent: ViewGroup, layoutId: Int): SparseViewHolder {
            // With attachToRoot false, parent only supplies layout params, and RecyclerView
            // attaches the view itself.
            val view = LayoutInflater.from(context).inflate(layoutId, parent, false)
            return SparseViewHolder(view)
        }

        fun fromView(itemView: View): SparseViewHolder {
            return SparseViewHolder(itemView)
        }
    }

    fun getRootView(): View = convertView
}
