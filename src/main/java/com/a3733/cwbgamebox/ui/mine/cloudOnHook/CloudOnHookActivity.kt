/*
 * Shows the user's cloud hang-up devices and lets them buy, renew, rename, quit and switch between
 * them. loadData fetches the account's info into data, updateViews puts its device list into list,
 * and selectEquipment picks currentEquipment, which is bound to the layout. getEquipmentDetails
 * refreshes one device and merges the result back into list through selectEquipment; when the
 * server returns no device info it falls back to a full loadData. The activity is handed to the
 * binding in init, and most click* handlers end in one of these two refresh paths. onResume and
 * UserManager login events also trigger refreshes, and a logged-out state clears everything
 * through resetState.
 */
package com.a3733.cwbgamebox.ui.mine.cloudOnHook

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.databinding.ObservableField
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.util.UiHelper
import cn.luhaoming.libraries.util.CommonPopupWindowUtils
import com.a3733.cwbgamebox.adapter.CloudSelectEquipmentAdapter
import com.a3733.cwbgamebox.bean.BeanCloudEquipment
import com.a3733.cwbgamebox.bean.BeanCloudOnHook
import com.a3733.cwbgamebox.bean.BeanCloudScreenshot
import com.a3733.cwbgamebox.ui.base.BaseVBActivity
import com.a3733.cwbgamebox.widget.dialog.CloudEditNameDialog
import com.a3733.cwbgamebox.widget.dialog.CloudQuitTipDialog
import com.a3733.cwbgamebox.widget.dialog.CloudSearchGameDialog
import com.a3733.gamebox.bean.JBeanBase
import com.a3733.gamebox.databinding.ActivityCloudOnHookBinding
import com.a3733.gamebox.ui.account.LoginActivity
import com.a3733.gamebox.ui.etc.WebViewActivity
import com.a3733.gamebox.widget.dialog.CommonDialog
import com.fxwff.yxh05.R
import ext.isValidIndex
import game.GameLauncher
import io.reactivex.disposables.Disposable
import rx.RxBus
import url.ApiCallback
import url.CloudApi
import user.UserManager
import utils.ActivityUtils
import utils.DimenUtils
import util.LoadingUtils
import util.ToastUtils

/**
 * 云挂机
 */
class CloudOnHookActivity : BaseVBActivity<ActivityCloudOnHookBinding>() {

    /**
     * Built on the first clickSelectEquipment call and reused afterwards; adapter is created in
     * the same step.
     */
    var popup: CommonPopupWindowUtils? = null
    /**
     * Latest result of loadData. It is null before the first success and after resetState;
     * available_devices == 1 is what allows buying and renewing.
     */
    var data: BeanCloudOnHook.DataBean? = null
    /**
     * Device shown in the layout. After selectEquipment runs on a non-empty list, it is the list
     * entry with the same id, or list's first entry.
     */
    var currentEquipment: BeanCloudEquipment.EquipmentBean? = null
    /**
     * Set when the payment page opens so that the next onResume does a full loadData instead of a
     * one-device refresh; onResume clears it again.
     */
    var isGotoBuyEquipment = false
    var editNameDialog: CloudEditNameDialog? = null
    /**
     * Only the latest tip dialog is kept here; showTipDialog and onDestroy dismiss it.
     */
    var tipDialog: CommonDialog? = null
    var searchDialog: CloudSearchGameDialog? = null
    var quitTipDialog: CloudQuitTipDialog? = null

    override val isSupportSwipe: Boolean
        get() = false

    override val layoutId: Int
        get() = R.layout.activity_cloud_on_hook

    override fun initViews() {
    }

    fun startPayment(isRenew: Boolean = false) {
        // Nothing happens until data carries a pay_url, which requires a successful loadData.
        val payUrl = data?.pay_url ?: return
        // Logged-out users are sent to login instead; a later LoginEvent reloads data through
        // initRxBus.
        if (!UserManager.getInstance().isLogin) {
            LoginActivity.start(this)
            return
        }
        // Renewing inserts the device id before every '#': with id 7, "pay#/order" becomes
        // "pay?equip_id=7#/order", or uses "&equip_id=" if a '?' is already present. A URL without
        // '#' is left unchanged.
        val newPayUrl = if (isRenew) {
            payUrl.replace(
                "#",
                StringBuilder().apply {
                    if (payUrl.contains("?"))
                        append("&equip_id=")
                    else
                        append("?equip_id=")
                }.append(currentEquipment?.id)
                    .append('#').toString(),
                false
            )
        } else {
            payUrl
        }
        WebViewActivity.startNoToolBar(this, newPayUrl)
        // Set after launching so that returning from the payment page reloads all data in
        // onResume.
        isGotoBuyEquipment = true
    }

    /**
     * On success the loading indicator stays up; loadData hides it when the refreshed info
     * arrives.
     */
    fun claimFreeTrial() {
        LoadingUtils.show(this)
        CloudApi.getInstance().claimFreeTrial(this, object : ApiCallback<JBeanBase>() {
            override fun onError(errCode: Int, errMsg: String?) {
                LoadingUtils.hide()
            }

            override fun onSuccess(bean: JBeanBase?) {
                loadData()
            }
        })
    }

    fun refreshScreenshot() {
        LoadingUtils.show(this)
        CloudApi.getInstance().getScreenshot(
            this,
            currentEquipment?.id,
            currentEquipment?.game?.id,
            object : ApiCallback<BeanCloudScreenshot>() {
                override fun onError(errCode: Int, errMsg: String?) {
                    LoadingUtils.hide()
                }

                override fun onSuccess(bean: BeanCloudScreenshot?) {
                    LoadingUtils.hide()
                    bean?.data?.let {
                        if (it.screenshot.isNullOrEmpty()) {
                            return@let
                        }
                        // The user may switch devices while the request runs, so the screenshot is
                        // applied only if it still belongs to currentEquipment.
                        if (it.id == currentEquipment?.id) {
                            currentEquipment?.screenshot = it.screenshot
                            binding.setEquipment(currentEquipment)
                        }
                    }
                    // The success toast shows even when the response held no screenshot.
                    ToastUtils.show(this@CloudOnHookActivity, getString(R.string.refresh_success))
                }

            })
    }

    /**
     * 加载设备列表
     */
    fun loadEquipmentList() {
        // Updates only list and available_devices inside the existing data. While data is still
        // null, nothing is stored and updateViews does nothing.
        CloudApi.getInstance()
            .getEquipmentList(this, object : ApiCallback<BeanCloudOnHook>() {

                override fun onError(errCode: Int, errMsg: String?) {
                    LoadingUtils.hide()
                }

                override fun onSuccess(bean: BeanCloudOnHook?) {
                    LoadingUtils.hide()
                    bean?.data?.let {
                        data?.list = it.list
                        data?.available_devices = it.available_devices
                        updateViews()
                    }
                }
            })
    }

    /**
     * Assigned by initRxBus from init and disposed in onDestroy.
     */
    lateinit var subscribe: Disposable

    // 登录刷新数据
    fun initRxBus() {
        subscribe = RxBus.getDefault()
            .toObservable(UserManager.LoginEvent::class.java)
            .subscribe {
                // The login state is read when the event arrives, so one event type covers both
                // cases: login reloads, logout clears.
                if (UserManager.getInstance().isLogin) {
                    loadData()
                } else {
                    resetState()
                }
            }
    }

    /**
     * Returns the screen to its empty, logged-out state. isHaveEquipment and tvPurchase are reset
     * because updateViews will not run with null data.
     */
    fun resetState() {
        data = null
        currentEquipment = null
        list.clear()
        isHaveEquipment.set(false)
        binding.setData(data)
        binding.setEquipment(currentEquipment)
        binding.tvPurchase.visibility = View.GONE
    }

    fun quitOnHook() {
        // This loading indicator is hidden by getEquipmentDetails' callbacks, which is why that
        // call passes false for its own one.
        LoadingUtils.show(this)
        CloudApi.getInstance().quitOnHook(
            this,
            currentEquipment?.id,
            currentEquipment?.game?.id,
            currentEquipment?.game?.packageName,
            object : ApiCallback<JBeanBase>() {
                override fun onError(errCode: Int, errMsg: String?) {
                    LoadingUtils.hide()
                }

                override fun onSuccess(bean: JBeanBase?) {
                    // The server's msg is used as the toast when present; otherwise a default
                    // success text is shown.
                    getEquipmentDetails(
                        currentEquipment,
                        if (bean?.msg.isNullOrEmpty())
                            getString(R.string.quit_on_hook_success)
                        else
                            bean?.msg,
                        false
                    )
                }

            })
    }

    fun updateViews() {
        data?.let {
            if (!it.list.isNullOrEmpty()) {
                // The cast does not copy, so list and data.list become the same object, and later
                // writes by selectEquipment also reach data.list.
                list = it.list as MutableList<BeanCloudEquipment.EquipmentBean>
                selectEquipment()
            } else {
                list.clear()
                currentEquipment = null
                binding.setEquipment(currentEquipment)
            }
            isHaveEquipment.set(!it.list.isNullOrEmpty())
            // Fills in the purchased count; when the list is null the count text is "null".
            binding.tvPurchased.text = String.format(
                getString(R.string.bought_cloud_equipment),
                it.list?.size.toString()
            )
            // The extra purchase button shows only when buying is allowed and at least one device
            // already exists.
            binding.tvPurchase.visibility = if (it.available_devices == 1 &&
                isHaveEquipment.get() == true
            ) View.VISIBLE else View.GONE
            binding.setData(it)
        }
    }

    /**
     * Keeps the selection by id. For example, with list ids [3, 5, 8] and currentEquipment id 5,
     * entry 5 is marked selected. If the id is 9 and no longer in the list, the method retries
     * with no current device and falls back to entry 3.
     */
    fun selectEquipment(remoteEquipmentData: BeanCloudEquipment.EquipmentBean? = null) {
        if (list.isNotEmpty()) {
            // Flags are cleared first so exactly one entry ends up selected.
            list.forEach {
                it.isSelected = false
            }
            if (remoteEquipmentData != null) {
                currentEquipment = remoteEquipmentData
            }
            if (currentEquipment != null) {
                val find = list.firstOrNull { it.id == currentEquipment?.id }
                val index = list.indexOf(find)
                if (find == null || !list.isValidIndex(index)) {
                    currentEquipment = null
                    // The recursive call runs with currentEquipment null and takes the else
                    // branch, so it recurses only once.
                    selectEquipment()
                    return
                }
                if (remoteEquipmentData == null) {
                    find.isSelected = true
                    currentEquipment = find
                } else {
                    // Fresh details from getEquipmentDetails replace the stale list entry at the
                    // same position, so the popup list shows them too.
                    currentEquipment?.isSelected = true
                    list[index] = currentEquipment!!
                }
            } else {
                list[0].isSelected = true
                currentEquipment = list[0]
            }
            binding.setEquipment(currentEquipment)
        } else {
            // An empty list triggers a full reload instead of a selection.
            loadData()
        }
    }

    fun clickBuy(view: View) {
        // available_devices == 1 allows buying; any other value only shows the not-enough toast.
        if (data?.available_devices == 1) {
            startPayment()
        } else {
            ToastUtils.show(mActivity, getString(R.string.cloud_no_enough_tip))
        }
    }

    fun clickBuyOrRenew() {
        // expire_code 2 takes the renew path; every other device state, including no device, goes
        // to buy.
        if (currentEquipment != null && currentEquipment?.expire_code == 2) {
            clickRenew(binding.tvPurchase)
        } else {
            clickBuy(binding.tvPurchase)
        }
    }

    /**
     * 应用管理
     *
     * @param view
     */
    fun clickCheck(view: View) {
        // Fast repeated taps and an already showing dialog are ignored.
        if (!UiHelper.isFastClick()) {
            if (null == searchDialog || !searchDialog!!.isShowing) {
                searchDialog = CloudSearchGameDialog(this, currentEquipment)
                searchDialog?.setOnRemoveGame {
                    // Only removals from the device on screen trigger a silent refresh of its
                    // details.
                    if (it?.id == currentEquipment?.id) {
                        getEquipmentDetails(currentEquipment, null, false)
                    }
                }
                searchDialog?.show()
            }
        }
    }

    /**
     * 即刻畅玩
     *
     * @param view
     */
    fun clickCloudPlay(view: View) {
        // Does nothing when no device is selected or the device has no game.
        currentEquipment?.game?.let {
            GameLauncher.startGame(this, it)
        }
    }

    /**
     * 修改名称
     *
     * @param view
     */
    fun clickEditName(view: View) {
        // A new dialog is built on every click, bound to the device selected at that moment.
        editNameDialog = CloudEditNameDialog(this, currentEquipment)
        editNameDialog?.setEditListener { equipmentData, editName ->
            getEquipmentDetails(
                equipmentData,
                if (editName.isNullOrEmpty())
                    getString(R.string.your_equipment_name_modified_successfully)
                else
                    editName,
                false
            )
        }
        editNameDialog?.show()
    }

    /**
     * 退出挂机
     */
    fun clickQuitOnHook(view: View) {
        // The dialog is built once, so its tip text comes from data at the first click; later
        // reloads do not change it.
        if (quitTipDialog == null) {
            quitTipDialog = CloudQuitTipDialog(data?.quit_tip)
            quitTipDialog?.setQuitListener {
                quitOnHook()
            }
        }
        quitTipDialog?.show(
            supportFragmentManager,
            CloudQuitTipDialog::class.java.simpleName
        )
    }

    /**
     * 刷新
     *
     * @param view
     */
    fun clickRefresh(view: View) {
        // For expire_code 1 with cloudStatus not equal to 1, only the screenshot is refreshed;
        // otherwise the whole device is reloaded with a progress dialog and success toast.
        if (currentEquipment?.expire_code == 1 && currentEquipment?.game?.cloudStatus != 1) {
            refreshScreenshot()
            return
        }
        getEquipmentDetails(
            currentEquipment,
            getString(R.string.refresh_success)
        )
    }

    /**
     * 续费
     *
     * @param view
     */
    fun clickRenew(view: View) {
        // Only expire_code 2 is blocked when buying is not allowed; other states proceed to the
        // renew payment.
        if (data?.available_devices != 1 && currentEquipment?.expire_code == 2) {
            ToastUtils.show(mActivity, getString(R.string.cloud_no_enough_tip))
            return
        }
        startPayment(true)
    }

    /**
     * 点击选择设备
     *
     * @param view
     */
    fun clickSelectEquipment(view: View) {
        if (list.isEmpty()) {
            ToastUtils.show(this, getString(R.string.equipment_get_error))
            return
        }
        // The popup and its adapter are built once; on later opens, only the items are refreshed.
        if (popup == null) {
            adapter = CloudSelectEquipmentAdapter(this)
            popup =
                CommonPopupWindowUtils.Builder(this)
                    .setLayout(R.layout.popup_cloud_equipment)
                    .setSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setBackgroundAlpha(1.0f)
                    .setAnimStyle(R.style.AnimDown)
                    .setOnViewCreated { popupView, _ ->
                        val rvEquipment = popupView.findViewById<RecyclerView>(R.id.rvEquipment)
                        adapter.apply {
                            enableFooter = false
                            // Picking an item loads its details silently; selectEquipment then
                            // makes it currentEquipment.
                            onItemClick = { position, _ ->
                                val item = getItem(position)
                                item?.let { bean ->
                                    getEquipmentDetails(
                                        bean,
                                        isShowProgressDialog = false
                                    )
                                }
                            }
                            // Closes the popup once the item at position selectedCount - 1 matches
                            // currentEquipment.
                            selectManager.setOnSelectionChangeListener { _, selectedCount ->
                                val item = getItem(selectedCount - 1)
                                if (item?.id == currentEquipment?.id) {
                                    popup?.dismiss()
                                }
                            }
                        }
                        rvEquipment.layoutManager =
                            GridLayoutManager(this@CloudOnHookActivity, 1)
                        rvEquipment.itemAnimator = null
                        rvEquipment.adapter = adapter
                    }
                    .setOutsideTouchable(true)
                    .build()
        }
        // The current list, including any merged details, is handed to the adapter on each open.
        adapter.addItems(list, true)
        // The popup is anchored to the device selector, aligned to its end and lifted 10dp.
        popup?.showAsDropDown(
            binding.tvSelectEquipment,
            0,
            -DimenUtils.dp2px(10f),
            Gravity.END
        )
    }

    /**
     * 立即购买
     *
     * @param view
     */
    fun clickTryOrBought(view: View) {
        if (!UserManager.getInstance().isLogin) {
            LoginActivity.start(this)
            return
        }
        data?.run {
            // New users with free time left claim the trial; everyone else goes to the buy check.
            if (this.new_user && free_time > 0) {
                claimFreeTrial()
            } else {
                clickBuy(view)
            }
        }
    }

    /**
     * Initialised only in clickSelectEquipment.
     */
    lateinit var adapter: CloudSelectEquipmentAdapter
    /**
     * Device list shown on screen. updateViews replaces it with data.list, and resetState empties
     * it.
     */
    var list: MutableList<BeanCloudEquipment.EquipmentBean> = arrayListOf()
    /**
     * Observable flag for whether any device exists; updateViews and resetState set it.
     */
    var isHaveEquipment = ObservableField<Boolean>(false)

    /**
     * 获取设备详情
     *
     * @param equipment 设备
     * @param toastMsg  提示
     */
    fun getEquipmentDetails(
        equipment: BeanCloudEquipment.EquipmentBean? = currentEquipment,
        toastMsg: String? = null,
        isShowProgressDialog: Boolean = true,
        result: (game: BeanCloudEquipment.EquipmentBean?) -> Unit = {}
    ) {
        // Without a device or a login, the only effect is hiding any loading indicator that a
        // caller left showing.
        if (equipment != null && UserManager.getInstance().isLogin) {
            if (isShowProgressDialog) {
                LoadingUtils.show(this)
            }
            CloudApi.getInstance().getEquipmentDetail(
                this,
                equipment.id,
                object : ApiCallback<BeanCloudEquipment>() {
                    override fun onError(errCode: Int, errMsg: String?) {
                        LoadingUtils.hide()
                        // On failure, the device passed in is rebound so the layout still shows
                        // its previous state.
                        binding.setEquipment(equipment)
                    }

                    override fun onSuccess(bean: BeanCloudEquipment?) {
                        LoadingUtils.hide()
                        // A response without info means the device is gone, so the whole screen is
                        // reloaded.
                        if (bean?.data?.info == null) {
                            loadData()
                        } else {
                            selectEquipment(bean.data?.info)
                        }
                        // Runs after selectEquipment, so the callback sees the updated
                        // currentEquipment.
                        result.invoke(bean?.data?.info)
                        toastMsg?.let {
                            ToastUtils.show(this@CloudOnHookActivity, it)
                        }
                        showTipDialog(bean?.data?.tip_text)
                    }
                })
        } else {
            LoadingUtils.hide()
        }

    }

    /**
     * Binds the handlers, subscribes to login events, then starts the first load.
     */
    override fun init() {
        binding.setActivity(this)
        binding.emptyView.setOnRetryListener { retryLoadData() }
        initRxBus()
        loadData()
    }

    private fun retryLoadData() {
        // Shows the empty view's loading state while the retry runs; loadData then resolves it
        // with onOk or onNg.
        binding.emptyView.startLoading(true)
        loadData()
    }

    override fun initToolbar() {
        super.initToolbar()
        // Sets the title and adds a right-side icon that opens feedback.
        setTitleText(getString(R.string.cloud_on_hook))
        initToolbarView()
        setToolbarLineViewVisibility(View.GONE)
        mToolbar?.run {
            setRightTitleDrawable(R.mipmap.ic_cloud_on_hook_feedback)
            setRightTitleClickListener { v: View? -> onFeedbackClick(v) }
        }
    }

    private fun onFeedbackClick(v: View?) {
        // Fast repeated taps are ignored.
        if (!UiHelper.isFastClick()) {
            CloudFeedbackActivity.start(this)
        }
    }

    override fun onDestroy() {
        // Open dialogs are dismissed before the window is destroyed.
        if (tipDialog != null && tipDialog?.isShowing == true) {
            tipDialog?.dismiss()
        }
        if (searchDialog != null && searchDialog?.isShowing == true) {
            searchDialog?.dismiss()
        }
        if (editNameDialog != null && editNameDialog?.isShowing == true) {
            editNameDialog?.dismiss()
        }
        quitTipDialog?.dismiss()
        super.onDestroy()
        // Stops login events from reaching this activity after destruction.
        RxBus.dispose(subscribe)
    }

    override fun onResume() {
        super.onResume()
        // After a visit to the payment page everything is reloaded; otherwise only the current
        // device is refreshed silently. On the first resume that device is still null, so nothing
        // is fetched.
        if (isGotoBuyEquipment) {
            loadData()
        } else {
            getEquipmentDetails(
                currentEquipment,
                isShowProgressDialog = false
            )
        }
        isGotoBuyEquipment = false
    }

    /**
     * Called with the server's tip_text after each successful loadData and getEquipmentDetails.
     */
    fun showTipDialog(
        msg: String?,
        positiveText: String = getString(R.string.sure),
        listener: View.OnClickListener? = null
    ) {
        // Empty messages and a destroyed activity show nothing. The positive button is added only
        // when a listener is given. A tip that is still showing is closed first, so onDestroy,
        // which closes only the latest one, leaves none open.
        if (!msg.isNullOrEmpty() && !ActivityUtils.isDestroyed(this)) {
            tipDialog?.dismiss()
            tipDialog = CommonDialog(this, listener != null)
            tipDialog?.run {
                setMsg(msg)
                setTitle(getString(R.string.tips))
                listener?.let {
                    setPositiveBtn(positiveText, it)
                }
                show()
            }
        }
    }

    fun loadData() {
        CloudApi.getInstance()
            .getOnHookInfo(this, object : ApiCallback<BeanCloudOnHook>() {
                // Errors show the retryable failure state in the empty view.
                override fun onError(code: Int, msg: String?) {
                    binding.emptyView.onNg(true, msg)
                    LoadingUtils.hide()
                }

                override fun onSuccess(data: BeanCloudOnHook?) {
                    binding.emptyView.onOk()
                    binding.emptyView.visibility = View.GONE
                    // The server's loading text is handed to GameLauncher.
                    GameLauncher.setLoadingTip(data?.data?.loading_tip)
                    LoadingUtils.hide()
                    data?.data?.let {
                        // The qualifier is needed because the callback parameter is also named
                        // data; a null body keeps the previous data.
                        this@CloudOnHookActivity.data = it
                        updateViews()
                    }
                    showTipDialog(data?.data?.tip_text)
                }
            })
    }

    companion object {

        /**
         * Opens this screen with a plain intent and no extras.
         */
        fun start(context: Context) {
            val starter = Intent(context, CloudOnHookActivity::class.java)
            context.startActivity(starter)
        }
    }
}
