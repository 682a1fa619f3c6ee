/*
 * Lets the user add a new map album entry, or edit or delete an existing one. An entry is a
 * location, one picked image or video, and a text. init reads either a serialized MapAlbumModel
 * (edit mode) or raw lat/lng/address extras (add mode), then builds the top bar, the media grid
 * and the picker launcher, and fills the fields. The grid adapter's list is the shared state:
 * picked items are type 2, and a single addModel tile of type 1 stands in while there is room
 * under maxCount. The save button only validates and calls showAd; saveRecord, posted from
 * postInit, writes to LitePal and returns the record through result codes -1 (added), 0 (edited)
 * or 1 (delete requested).
 */
package tai.mengzhu.circle.activty

import android.app.ActivityOptions
import android.content.ContentValues
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.Checkable
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lodneiw.bcjkw.R
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.quexin.pickmedialib.activity.PreviewImageActivity
import com.quexin.pickmedialib.activity.PreviewVideoActivity

import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import app.picker.model.SelectConfig
import app.picker.model.PathInfo
import app.picker.media.result.contract.PickImageContract
import http.client.util.JsonUtil

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.litepal.LitePal

import tai.mengzhu.circle.ViewIds
import tai.mengzhu.circle.ad.BaseActivity
import tai.mengzhu.circle.adapter.MediaAdapter
import tai.mengzhu.circle.entity.MapAlbumModel
import tai.mengzhu.circle.entity.MediaTypeModel
import tai.mengzhu.circle.entity.event.EventBusBean
import tai.mengzhu.circle.entity.event.EventTagConfig
import tai.mengzhu.circle.location.ClickUtils2

class MapAlbumNdhsfActivity : BaseActivity() {
    /**
     * Holds views found by findView, keyed by id; only non-null results are stored, so an id
     * missing from the layout is looked up again on every call.
     */
    private val viewCache = mutableMapOf<Int, View?>()
    /**
     * Non-null only when the caller passed a record in the "model" extra; that switches the whole
     * screen into edit mode: title, delete button, and update instead of insert.
     */
    private var model: MapAlbumModel?=null
    /**
     * Fallback coordinates, kept only when neither a model nor lat/lng extras supply values;
     * onEvent overwrites lat, lng and address after a location refresh.
     */
    private var lat:Double = 39.915
    private var lng:Double = 116.404
    private var address:String = ""
    /**
     * Caps the grid at one media item; both the picker limit and the add-tile logic derive from
     * it.
     */
    private val maxCount = 1
    /**
     * Placeholder tile of type 1 that opens the picker when tapped; the same instance is reused so
     * contains and remove find it in the adapter list.
     */
    val addModel = MediaTypeModel(1, R.mipmap.icon_pic_add)
    private lateinit var adapter: MediaAdapter

    /**
     * Returns the cached view for an id, otherwise looks it up with findViewById and caches it;
     * yields null when the id is not in the layout, and the cast to T is unchecked, so a wrong
     * type fails only where the result is used.
     */
    private fun <T : View> findView(viewId: Int): T?
    {
        var view: View? = viewCache[viewId]
        if (view != null)
        {
            return view as T?
        }

        view = findViewById(viewId)
        if (view != null)
        {
            viewCache[viewId] = view
            return view as T?
        }

        return view
    }

    /**
     * Clears focus from the content field first, then hides the keyboard only if it is showing;
     * called before a grid item is deleted.
     */
    fun hideKeyboard()
    {
        if (findView<EditText>(ViewIds.contentEdit)!!.hasFocus())
            findView<EditText>(ViewIds.contentEdit)!!.clearFocus ()
        if (QMUIKeyboardHelper.isKeyboardVisible(mContext))
            QMUIKeyboardHelper.hideKeyboard(findView<EditText>(ViewIds.contentEdit)!!)
    }

    override fun init() {
        // Edit mode takes lat, lng and address from the passed record; add mode reads separate
        // extras and falls back to the field defaults when they are absent.
        model = intent.getSerializableExtra("model") as MapAlbumModel?
        if (model!=null){
            lat = model!!.lat
            lng = model!!.lng
            address = model!!.address
        }else{
            lat = intent.getDoubleExtra("lat",lat)
            lng = intent.getDoubleExtra("lng",lng)
            address = intent.getStringExtra("address")?:address
        }

        findView<QMUITopBarLayout>(ViewIds.topBar)!!.setTitle(if (model!=null) "编辑" else "添加相册")!!.setTextColor(Color.BLACK)
        val backButton = findView<QMUITopBarLayout>(ViewIds.topBar)!!.addLeftImageButton(R.mipmap.back_icon,  R.id.qmui_topbar_item_left_back)
        backButton.setOnClickListener {
            // Ignore clicks that follow the previous one within 800 ms
            val currentTimeMillis = System.currentTimeMillis()
            // A view implementing Checkable skips the time check entirely; the click time is
            // stored before finishing, so a repeat tap inside the window is dropped.
            if (currentTimeMillis - ClickUtils2.getLastClickTime(backButton) > 800 || backButton is Checkable) {
                ClickUtils2.setLastClickTime(backButton, currentTimeMillis)
                finish()
            }
        }
        // Registered in init, before initList wires the add tile to pickerMedia.launch. Request
        // code 1000 adds images (mediaType 0) and 1001 adds videos (mediaType 1); other codes and
        // empty results leave the grid untouched. With maxCount 1, [add tile] becomes [picked
        // item], and size 1 is not below 1, so no add tile comes back.
        pickerMedia = registerForActivityResult(PickImageContract()){
            if (it.isSuccess()) {
                val list = it.getItems()
                if (list.isNullOrEmpty()) return@registerForActivityResult
                when (it.getRequestCode()) {
                    1000 -> {
                        // The add tile is removed before appending, so picked items come first and
                        // the tile, if re-added, stays last.
                        if (adapter.data.contains(addModel)) adapter.remove(addModel)
                        list.forEach { res->
                            adapter.data.add(MediaTypeModel(2,res.path,0))
                        }
                        if (adapter.data.size<maxCount){
                            adapter.data.add(addModel)
                        }
                    }
                    1001 -> {
                        if (adapter.data.contains(addModel)) adapter.remove(addModel)
                        list.forEach { res->
                            adapter.data.add(MediaTypeModel(2,res.path,1))
                        }
                        if (adapter.data.size<maxCount){
                            adapter.data.add(addModel)
                        }
                    }
                    else -> return@registerForActivityResult
                }
                // adapter.data was changed directly rather than through adapter methods, so a full
                // refresh is needed for the grid to show it.
                adapter.notifyDataSetChanged()
            }
        }

        initList()
        if (model!=null){
            // Delete does not touch the database here: after confirmation and a 200 ms delay it
            // returns the record with result code 1 and finishes, leaving removal to the caller.
            findView<QMUITopBarLayout>(ViewIds.topBar)!!.addRightTextButton("删除",R.id.topbar_right_btn).apply {
                setTextColor(Color.BLACK)
                setOnClickListener {
                    val currentTimeMillis = System.currentTimeMillis()
                    if (currentTimeMillis - ClickUtils2.getLastClickTime(this) > 800 || this is Checkable) {
                        ClickUtils2.setLastClickTime(this, currentTimeMillis)
                        QMUIDialog.MessageDialogBuilder(this@MapAlbumNdhsfActivity.mContext)
                            .setTitle("提示")
                            .setMessage("请确定是否删除？")
                            .addAction("确定") { dialog, _ ->
                                dialog?.dismiss()
                                findView<QMUITopBarLayout>(ViewIds.topBar)!!.postDelayed({
                                    val intent = Intent()
                                    intent.putExtra("model", model)
                                    setResult(1, intent)
                                    finish()
                                }, 200)
                            }.addAction("取消") { dialog, _ ->
                                dialog?.dismiss()
                            }
                            .show()
                    }
                }
            }
            findView<QMUIAlphaTextView>(ViewIds.actionButton)!!.text = "保存修改"
            val addressView = findView<TextView>(ViewIds.addressText)
            addressView!!.setText(model?.address.toString())
            // Edit mode shows the stored imgPath as one image item (mediaType 0) with no add tile,
            // since maxCount is 1.
            adapter.setList(mutableListOf(MediaTypeModel(2,model?.imgPath,0)))
            findView<EditText>(ViewIds.contentEdit)!!.setText(model?.content)
        }else{
            findView<QMUIAlphaTextView>(ViewIds.actionButton)!!.text = "添加"
            (findView<TextView>(ViewIds.addressText))!!.setText(address)
            // Add mode starts with only the add tile.
            adapter.setList(mutableListOf(addModel))
        }
        // A tap on the address asks the album page for the current location; it answers with 10020.
        findView<TextView>(ViewIds.addressText)!!.setOnClickListener {
            showLoading("刷新位置中...")
            EventBus.getDefault().post(EventBusBean(EventTagConfig.TAG_LOCATION_REFRESH_EVENT))
        }

        QMUIKeyboardHelper.setVisibilityEventListener(mContext, object : QMUIKeyboardHelper.KeyboardVisibilityEventListener {
            override fun onVisibilityChanged(isShow: Boolean, keyboardHeight: Int): Boolean {
                // Keeps the content field's focus in step with the keyboard: focused while it is
                // shown, cleared when it hides.
                if (isShow) findView<EditText>(ViewIds.contentEdit)!!.requestFocus()
                else findView<EditText>(ViewIds.contentEdit)!!.clearFocus()
                return false
            }
        })

        val saveButton = findView<QMUIAlphaTextView>(ViewIds.actionButton)!!
        saveButton.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // Validation happens here, before any write: the text must be non-empty and at least
            // one type-2 item's file must still exist. Passing both only calls showAd; the record
            // itself is written by saveRecord from postInit.
            if (currentTimeMillis - ClickUtils2.getLastClickTime(saveButton) > 800 || saveButton is Checkable) {
                ClickUtils2.setLastClickTime(saveButton, currentTimeMillis)
                val content = findView<EditText>(ViewIds.contentEdit)!!.text.toString()
                if (content.isEmpty()){
                    showErrorTip((findView<QMUITopBarLayout>(ViewIds.topBar))!!,"请输入内容")
                    return@setOnClickListener
                }
                val imgList = mutableListOf<String>()
                adapter.data.forEach {
                    // Each path is checked on disk, so an item whose file was deleted after
                    // picking does not count as an image.
                    if (it.type==2&&File(it.imgUrl).exists()){
                        imgList.add(it.imgUrl)
                    }
                }
                if (imgList.isNullOrEmpty()){
                    showErrorTip((findView<QMUITopBarLayout>(ViewIds.topBar))!!,"请添加图片")
                    return@setOnClickListener
                }
                showAd()
            }
        }

    }

    fun initList() {
        // Three-column vertical grid for the media tiles.
        findView<RecyclerView>(ViewIds.mediaList)!!.layoutManager = GridLayoutManager(mContext, 3,RecyclerView.VERTICAL,false)
        adapter = MediaAdapter()
        findView<RecyclerView>(ViewIds.mediaList)!!.adapter = adapter
        // Type 1 is the add tile and opens the image picker. Any other item is previewed: as video
        // when mediaType is 1, otherwise as image with a shared-element transition from the cell's
        // R.id.img view.
        adapter.setOnItemClickListener { _, view, position ->
            if (adapter.getItem(position).type == 1){
                pickerMedia.launch(SelectConfig().apply {
                    modeImage()
                    // The adapter list still holds the add tile at this point, hence the +1: with
                    // [add tile], 1 - 1 + 1 = 1 pick allowed.
                    setLimit(maxCount-adapter.data.size+1)
                    setRequestCode(1000)
                })

            }else{
                val options = PathInfo().apply {
                    setStatusTheme("Light")
                    setPath(adapter.getItem(position).imgUrl)
                }
                if (adapter.getItem(position).mediaType == 1) PreviewVideoActivity.Companion.start(mContext,options) else  {
                    val intent = Intent(this@MapAlbumNdhsfActivity, PreviewImageActivity::class.java)
                    intent.putExtra("MediaPickerPreviewOptions", options)
                    val optionsCompat = ActivityOptions.makeSceneTransitionAnimation(mContext, view.findViewById(R.id.img), "sharedView").toBundle()
                    startActivity(intent, optionsCompat)
                }
            }
        }
        adapter.addChildClickViewIds(R.id.iv_delete)
        adapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.iv_delete){
                hideKeyboard()
                adapter.removeAt(position)
                // Re-adds the add tile only when it is absent and there is room: removing the only
                // item of [picked] leaves size 0, which is below 1, so [add tile] is shown again.
                if (!adapter.data.contains(addModel)&&adapter.data.size<maxCount) adapter.addData(addModel)
            }
        }
    }

    override fun postInit() {
        // Posted to the top bar's message queue so saveRecord runs after the UI work already
        // pending there.
        findView<QMUITopBarLayout>(ViewIds.topBar)!!.post {
            saveRecord()
        }
    }

    /**
     * Both branches gather existing type-2 paths and join the non-empty ones with commas, then
     * drop the trailing comma: ["/a.jpg","/b.jpg"] gives "/a.jpg,/b.jpg," and then
     * "/a.jpg,/b.jpg". The address is read from the TextView, so a refreshed location is what gets
     * saved.
     */
    private fun saveRecord(){
        showLoading("保存中...")
        var img = ""
        if (model!=null){
            val imgList = mutableListOf<String>()
            adapter.data.forEach {
                if (it.type==2&&File(it.imgUrl).exists()){
                    imgList.add(it.imgUrl)
                }
            }
            if (!imgList.isNullOrEmpty()){
                imgList.forEach {
                    if (it.isNotEmpty())
                        img += "$it,"
                }
                if (img.isNotEmpty())
                    img = img.substring(0,img.length-1)
            }
            val values = ContentValues()
            values.put("content",findView<EditText>(ViewIds.contentEdit)!!.text.toString())
            values.put("lng",lng)
            values.put("lat",lat)
            values.put("address",findView<TextView>(ViewIds.addressText)!!.text.toString())
            values.put("imgPath",img)
            // Edit updates only these columns of the row with the model's id, then re-reads the
            // row so the caller gets the stored values with result code 0.
            LitePal.update(MapAlbumModel::class.java, values, model!!.id.toLong())
            hideLoading()
            val intent = Intent()
            intent.putExtra("model", LitePal.find(MapAlbumModel::class.java,model!!.id.toLong()))
            setResult(0, intent)
        }else{
            val mapAlbumModel = MapAlbumModel()
            mapAlbumModel.lat = lat
            mapAlbumModel.lng = lng
            mapAlbumModel.address = findView<TextView>(ViewIds.addressText)!!.text.toString()
            val imgList = mutableListOf<String>()
            adapter.data.forEach {
                if (it.type==2&&File(it.imgUrl).exists()){
                    imgList.add(it.imgUrl)
                }
            }
            if (!imgList.isNullOrEmpty()){
                imgList.forEach {
                    if (it.isNotEmpty())
                        img += "$it,"
                }
                if (img.isNotEmpty())
                    img = img.substring(0,img.length-1)
            }
            mapAlbumModel.imgPath = img
            mapAlbumModel.content = findView<EditText>(ViewIds.contentEdit)!!.text.toString()
            hideLoading()
            // On a failed insert the loading is already hidden and the method returns before
            // finish, so the user stays on the screen.
            if (!mapAlbumModel.save()) {
                showErrorTip((findView<QMUITopBarLayout>(ViewIds.topBar))!!,"保存失败")
                return
            } else {
                Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
                val intent = Intent()
                intent.putExtra("model", mapAlbumModel)
                // -1 marks a newly added record for the caller, distinct from 0 for an edit and 1
                // for a delete request.
                setResult(-1, intent)
            }
        }
        finish()
    }
    /**
     * Assigned in init; initList's click listener launches it, so init must register it before any
     * grid tap can happen.
     */
    private lateinit var pickerMedia: ActivityResultLauncher<SelectConfig>
    override fun isAdEnabled(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_map_album
    }

    /**
     * Handles only the location-refresh callback. The work is posted to the top bar and first
     * hides the loading shown by the address tap. object1 must be a non-empty JSON string of a
     * MapAlbumModel; on success lat, lng and address are replaced and the address text is updated,
     * which saveRecord reads later.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(bean: EventBusBean) {
        if (bean.tag==EventTagConfig.TAG_LOCATION_REFRESH_CALLBACK_EVENT){
            findView<QMUITopBarLayout>(ViewIds.topBar)!!.post {
                hideLoading()
                if (bean.object1 is String&& (bean.object1 as String).isNotEmpty()){
                    // Parsed with a Gson TypeToken; a null result is reported the same way as a
                    // missing or empty payload.
                    val mapAlbumModel : MapAlbumModel? = JsonUtil.fromJson(bean.object1 as String, object : com.google.gson.reflect.TypeToken<MapAlbumModel?>() {}.type)
                    if (mapAlbumModel==null){
                        showErrorTip((findView<QMUITopBarLayout>(ViewIds.topBar))!!,"刷新位置失败，请重试")
                        return@post
                    }
                    lat = mapAlbumModel.lat
                    lng = mapAlbumModel.lng
                    address = mapAlbumModel.address
                    (findView<TextView>(ViewIds.addressText))!!.setText(address)
                    showSuccessTip(findView<QMUITopBarLayout>(ViewIds.topBar)!!,"刷新成功")
                }else{
                    showErrorTip((findView<QMUITopBarLayout>(ViewIds.topBar))!!,"刷新位置失败，请重试")
                }
            }
        }
    }
}
