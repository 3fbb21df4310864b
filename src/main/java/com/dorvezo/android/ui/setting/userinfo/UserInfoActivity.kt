/*
 * Shows the signed-in user's profile (nickname, birthday, gender, avatar) and lets the user edit
 * it, save it, or log out, all through UserInfoViewModel, whose LiveData results are handled in
 * observe(). onCreate registers those observers, requests the current info and wires the click
 * listeners. The loaded values are kept as a baseline, and both the back arrow and the system back
 * button compare the views against it to decide whether to ask before leaving. A separate avatar
 * path requests permissions, picks or captures an image, sends it to the system crop activity,
 * uploads the cropped file and keeps the returned URL in avatar until the next save.
 */
package com.dorvezo.android.ui.setting.userinfo

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider

import com.dorvezo.android.DorvezoApplication
import com.dorvezo.android.R
import com.dorvezo.android.customize.PhotoPopupWindow
import com.dorvezo.android.event.AccountChangeEvent
import com.dorvezo.android.event.LogoutEvent
import com.dorvezo.android.extension.showToast
import com.dorvezo.android.extension.load
import com.dorvezo.android.logic.model.ResultAvatar
import com.dorvezo.android.logic.model.SubmitAccount
import com.dorvezo.android.logic.network.ServiceCreator
import com.dorvezo.android.logic.network.api.MainPageService
import com.dorvezo.android.ui.common.ui.BaseActivity
import com.dorvezo.android.ui.common.view.TypefaceEditText
import com.dorvezo.android.util.InjectorUtil
import com.google.android.exoplayer2.util.Log
import com.gyf.immersionbar.ImmersionBar
import com.lxj.xpopup.XPopup
import com.lxj.xpopupext.listener.TimePickerListener
import com.lxj.xpopupext.popup.TimePickerPopup

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.activity_user_info.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus

class UserInfoActivity : BaseActivity() {
    private lateinit var edit_user_info_nickname: TypefaceEditText
    /**
     * Request codes 0 to 3 tell onActivityResult which step (gallery pick, camera, small crop, big
     * crop) a result belongs to, so each must be distinct.
     */
    private val REQUEST_IMAGE_CAPTURE = 1
    private var REQUEST_IMAGE_GET = 0
    private val REQUEST_SMALL_IMAGE_CUTTING = 2
    private val REQUEST_BIG_IMAGE_CUTTING = 3
    /**
     * File name the camera writes to; imageCapture and the REQUEST_IMAGE_CAPTURE branch must build
     * the same directory plus this name.
     */
    private val IMAGE_FILE_NAME = "icon.jpg"//头像名称
    private var s_path =
        Environment.getExternalStorageDirectory().absolutePath + "/Android/data/" + "com.dorvezo.android" + "/"
    /**
     * Output file of the current crop, set by startBigPhotoZoom and read back when the
     * REQUEST_BIG_IMAGE_CUTTING result arrives.
     */
    private lateinit var mImageUri: Uri
    private lateinit var mPhotoPopupWindow: PhotoPopupWindow
    /**
     * Avatar URL sent with every save; set from the info load and replaced by each successful
     * upload.
     */
    private var avatar = ""

    // 本地保存的信息
    private var nicknameField : String = ""
    /**
     * Birthday and gender baseline, compared with the views on back; gender starts as "1" until
     * the info load overwrites it.
     */
    private var birthdayField : String = ""
    private var genderField : String = "1"

    /**
     * Handed to UploadAvatarAction by uploadAvatar; it is not used anywhere else in this activity.
     */
    val mainPageService = ServiceCreator.create(MainPageService::class.java)

    /**
     * Created on first use through the factory from InjectorUtil, and scoped to this activity by
     * ViewModelProvider.
     */
    private val viewModel by lazy { ViewModelProvider(this, InjectorUtil.getUserInfoViewModelFactory()).get(UserInfoViewModel::class.java) }

    companion object {
        /**
         * Starts this screen without extras; all data comes from viewModel.onInit.
         */
        fun start(context: Context) {
            val intent = Intent(context, UserInfoActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * If either storage permission is missing, only WRITE_EXTERNAL_STORAGE is requested, with code
     * 200, and the gallery is opened later from onRequestPermissionsResult; otherwise the gallery
     * opens right away.
     */
    private fun onPickImageClick(view: View) {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                this,
                "android.permission.MANAGE_EXTERNAL_STORAGE"
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                200
            )
        } else {
            //有存储读写的权限，跳转打开本地图库
            mPhotoPopupWindow.dismiss()
            val intent = Intent(Intent.ACTION_PICK)
            intent.type = "image/*"
            //判断有没有可以处理这个意图的Activity
            if (intent.resolveActivity(packageManager) != null) {
                startActivityForResult(intent, REQUEST_IMAGE_GET)
                //intent.resolveActivity(getPackageManager())如果找到了那么就返回相应的ComponentName否则返回null
            } else {
                Toast.makeText(this, "未找到图片查看器", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Needs all three permissions; if any is missing, CAMERA and WRITE_EXTERNAL_STORAGE are
     * requested with code 300, and onRequestPermissionsResult continues to imageCapture once
     * CAMERA is granted.
     */
    private fun onTakePhotoClick(view: View) {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.MANAGE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                300
            )
        } else {
            //有调用相机和存储读写的权限，跳转打开相机拍照
            mPhotoPopupWindow.dismiss()
            imageCapture()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info)
        // Assigned before observe() and the listeners run, because they all call into this field.
        edit_user_info_nickname = findViewById(R.id.edit_user_info_nickname)
        // observe里面注册了返回事件
        observe()
        // 初始化从后台获取数据
        viewModel.onInit()

        //退出登录
        btn_logout.setOnClickListener {
            viewModel.onLogout()
        }

        //保存更改
        user_info_save.setOnClickListener {
            val nickname = edit_user_info_nickname.text.toString()
            val birthday = text_user_info_birthday.text.toString()
            // The label maps to the server code: "男" becomes "1", and any other text, including
            // "女", becomes "2".
            val gender = if(text_user_info_gender.text.toString() == "男") "1" else "2"
            // Only an empty nickname is refused here; birthday and gender are sent as shown.
            if(nickname == "") {
                "昵称不能为空".showToast()
            } else {
                // avatar is empty unless the info load or an upload set it; the server keeps the
                // stored one for an empty value.
                viewModel.onUpdate(SubmitAccount(nickname, avatar, gender, birthday))
                // Clears focus so the nickname field stops editing once the request is sent; the
                // baseline is only updated when infoUpdateLiveData reports success.
                edit_user_info_nickname.clearFocus()
            }
        }

        //返回
        return_back_user_info.setOnClickListener {
            // 如果数据未发生更改则直接返回，否则二次确认
            if (edit_user_info_nickname.text.toString() == nicknameField &&
                text_user_info_birthday.text == birthdayField &&
                text_user_info_gender.text == genderField) super.onBackPressed()
            else XPopup.Builder(this).asConfirm("确认返回吗？", "当前修改尚未保存，返回后不会生效") {
                // super.onBackPressed is called directly so the override below does not open the
                // confirm dialog a second time.
                super.onBackPressed()
            }.show()
        }

        //修改性别
        text_user_info_gender.setOnClickListener {
            val genderList = arrayOf("男", "女")
            // Preselects row 0 for "男" and row 1 otherwise, matching the order in genderList.
            val selectedWheel = if (text_user_info_gender.text.toString() == "男") 0 else 1
            XPopup.Builder(this).isDestroyOnDismiss(true)
                .asCenterList("请选择性别", genderList, null, selectedWheel)
                { position: Int, text: String ->
                    text_user_info_gender.text = text
                }
                .show()
        }

        //修改生日
        text_user_info_birthday.setOnClickListener {
            // A blank birthday falls back to "1990-01-01"; the text must be yyyy-MM-dd, since
            // indices 0 to 2 of the split are read, for example "2001-07-15" gives 2001, 07 and
            // 15.
            val birth = (text_user_info_birthday.text as String).ifBlank { "1990-01-01" }.split('-')
            val year = birth[0]
            val month = birth[1]
            val day = birth[2]
            val calendar = Calendar.getInstance()
            // Calendar months start at 0, so month 07 becomes 6 here, which is July.
            calendar.set(year.toInt(),month.toInt() - 1, day.toInt())
            val timePickerPopup = TimePickerPopup(this)
                .setDefaultDate(calendar)
                .setTimePickerListener(object : TimePickerListener {
                    override fun onTimeChanged(date: Date) {
                    }

                    // Only the confirmed date is written, in the same yyyy-MM-dd format that the
                    // listener above parses.
                    override fun onTimeConfirm(date: Date, view: View?) {
                        // 以 年-月-日 的格式回显所选生日
                        text_user_info_birthday.text =
                            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date)
                    }
                })
            XPopup.Builder(this).asCustom(timePickerPopup).show()
        }

        //修改头像
        user_info_avatar.setOnClickListener {
            "头像暂不支持修改".showToast()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, so the flow simply stops at that step.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_SMALL_IMAGE_CUTTING) {
                // 这里同样是通过getParcelableExtra获取到Bitmap类型的裁剪结果
                if (data != null) {
                    setPicToView(data)
                }
            } else if (requestCode == REQUEST_BIG_IMAGE_CUTTING) {
                // The crop was told to write to mImageUri with return-data false, so the result is
                // read from that file rather than from the intent; the bitmap is only shown once
                // the upload succeeds.
                val bitmap = BitmapFactory.decodeFile(mImageUri.encodedPath)
                val encodedPath = mImageUri.encodedPath
                val file = File(encodedPath)
                val requestFile: RequestBody =
                    RequestBody.create(MediaType.parse("multipart/form-data"), file)
                val body = MultipartBody.Part.createFormData("file", file.name, requestFile)
                // The coroutine runs on Main so the views can be updated, while uploadAvatar moves
                // the network call to IO.
                GlobalScope.launch(Dispatchers.Main) {
                    // upload avatar
                    val res = uploadAvatar(body)
                    // On success the new URL is only kept in avatar; it reaches the profile when
                    // the user taps save. A null result shows no message.
                    if (res?.err_code == "0") {
                        avatar = res.data.avatar_url.toString()
                        user_info_avatar.setImageBitmap(bitmap)
                        "头像上传成功，点击右上保存按钮确认".showToast()
                    } else res?.msg?.showToast()
                }
            } else if (requestCode == REQUEST_IMAGE_GET) {
                try {
                    // A null result intent or a null picked URI ends in the caught exception and
                    // no crop starts.
                    startBigPhotoZoom(data!!.data)
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                }
            } else if (requestCode == REQUEST_IMAGE_CAPTURE) {
                var path =
                    Environment.getExternalStorageDirectory()
                        .toString() + "/" + IMAGE_FILE_NAME
                var file = File(path)
                // From Android R on, the file is under DCIM, matching where imageCapture told the
                // camera to write.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    path =
                        Environment.getExternalStorageDirectory()
                            .toString() + "/DCIM/" + IMAGE_FILE_NAME
                    file = File(path)
                }
                startBigPhotoZoom(file)
            }
        }
    }

    //交给onRequestPermissionsResult来处理用户拒绝/授予权限
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // The codes match the requests in onPickImageClick (200) and onTakePhotoClick (300); only
        // the first grant result is checked, which for 300 is CAMERA.
        when (requestCode) {
            200 -> {
                //读写存储卡，本地图库获取图片
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //用户同意使用write
                    mPhotoPopupWindow.dismiss()
                    val intent = Intent(Intent.ACTION_PICK)
                    intent.type = "image/*"
                    //判断有没有可以处理这个意图的Activity
                    if (intent.resolveActivity(packageManager) != null) {
                        startActivityForResult(intent, REQUEST_IMAGE_GET)
                        //intent.resolveActivity(getPackageManager())如果找到了那么就返回相应的ComponentName否则返回null
                    } else {
                        Toast.makeText(
                            this,
                            "未找到图片查看器",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    // On denial the popup is closed and nothing else happens.
                    mPhotoPopupWindow.dismiss()
                }
            }
            300 -> {
                //拍照调用相机
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //用户同意使用相机
                    mPhotoPopupWindow.dismiss()
                    imageCapture()
                } else {
                    mPhotoPopupWindow.dismiss()
                }
            }
        }
    }

    /**
     * 拍照获取图片
     */
    private fun imageCapture() {
        // The directory and file name here must equal the path rebuilt in the
        // REQUEST_IMAGE_CAPTURE branch of onActivityResult.
        val saveDir: File = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) File(
            Environment.getExternalStorageDirectory().absolutePath + "/DCIM/"
        ) else Environment.getExternalStorageDirectory()
        val tempFile = File(saveDir, IMAGE_FILE_NAME)
        val uri: Uri
        val intent: Intent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            uri = FileProvider.getUriForFile(this, "com.dorvezo.android.fileProvider", tempFile)
        } else {
            intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            uri = Uri.fromFile(tempFile)
        }
        // 将拍取的照片保存到指定URI
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        startActivityForResult(intent, REQUEST_IMAGE_CAPTURE)
    }

    /**
     * 大图模式裁剪图片或者拍照调用此方法
     * @param inputFile
     */
    private fun startBigPhotoZoom(inputFile: File?) {
        var imageUri: Uri? = null
        val imageFilePath: String
        val state = Environment.getExternalStorageState()
        // mImageUri is only assigned when external storage is mounted; the crop intent is sent
        // either way.
        if (state == Environment.MEDIA_MOUNTED) {
            val path = Environment.getExternalStorageDirectory().path
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                imageFilePath = Environment.getExternalStorageDirectory().absolutePath + "/DCIM/"
            } else {
                imageFilePath = path
            }
            val file = File("$imageFilePath/bigIcon")
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    Log.e("TAG", "文件夹创建失败")
                } else {
                    Log.e("TAG", "文件夹创建成功")
                }
            }
            //以时间戳命名
            imageUri = Uri.fromFile(File(file, System.currentTimeMillis().toString() + ".jpg"))
            //该照片的绝对路径
            mImageUri = imageUri
        }
        val intent = Intent("com.android.camera.action.CROP")
        var uri: Uri? = null
        // getImageContentUri may return null, in which case the crop intent is sent with no data
        // URI.
        if (inputFile != null) uri = getImageContentUri(this, inputFile)
        intent.setDataAndType(uri, "image/*")
        //作用是返回有读取URI权限的Intent
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        //可裁剪
        intent.putExtra("crop", "true")
        //X方向上的比例
        intent.putExtra("aspectX", 1)
        //Y方向上的比例
        intent.putExtra("aspectY", 1)
        //裁剪区的宽
        intent.putExtra("outputX", 600)
        //裁剪区的高
        intent.putExtra("outputY", 600)
        //是否保留比例
        intent.putExtra("scale", true)
        //是否将数据保留在Bitmap中返回
        intent.putExtra("return-data", false)
        //将输出URI指定为Intent的值，该值始终包含给定URI指定的内容类型
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        //输出图片格式
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        startActivityForResult(intent, REQUEST_BIG_IMAGE_CUTTING)
    }

    /**
     * 大图切割，调用此方法
     */
    private fun startBigPhotoZoom(uri: Uri?) {
        var imageUri: Uri? = null
        val state = Environment.getExternalStorageState()
        if (state == Environment.MEDIA_MOUNTED) {
            val path = Environment.getExternalStorageDirectory().path
            val file = File("$path/bigIcon")
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    Log.e("TAG", "文件夹创建失败")
                } else {
                    Log.e("TAG", "文件夹创建成功")
                }
            }
            //以时间戳命名
            imageUri = Uri.fromFile(File(file, System.currentTimeMillis().toString() + ".jpg"))
            //该照片的绝对路径
            mImageUri = imageUri
        }
        val intent = Intent("com.android.camera.action.CROP")
        intent.setDataAndType(uri, "image/*")
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        intent.putExtra("crop", "true")
        intent.putExtra("aspectX", 1)
        intent.putExtra("aspectY", 1)
        intent.putExtra("outputX", 600)
        intent.putExtra("outputY", 600)
        intent.putExtra("scale", true)
        intent.putExtra("return-data", false)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        startActivityForResult(intent, REQUEST_BIG_IMAGE_CUTTING)
    }

    /**
     * 图片路径uri转contentUri
     * @param imageFile
     * @return
     */
    private fun getImageContentUri(context: Context, imageFile: File): Uri? {
        val filePath = imageFile.absolutePath
        val cursor = context.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.Images.Media._ID),
            MediaStore.Images.Media.DATA + "=? ",
            arrayOf(filePath), null
        )
        return if (cursor != null && cursor.moveToFirst()) {
            // _ID is the only projected column, so clamping a missing index of -1 to 0 still reads
            // the _ID column.
            val id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID).coerceAtLeast(0))
            val baseUri = Uri.parse("content://media/external/images/media")
            Uri.withAppendedPath(baseUri, "" + id)
        } else {
            // With no matching row, an existing file is registered in MediaStore and the URI from
            // insert is returned; a missing file gives null.
            if (imageFile.exists()) {
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DATA, filePath)
                context.contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values
                )
            } else {
                null
            }
        }
    }

    /**
     * 小图切割，调用此方法
     */
    private fun setPicToView(data: Intent) {
        val extras = data.extras
        if (extras != null) {
            val photo =
                extras.getParcelable<Bitmap>("data")
            val state = Environment.getExternalStorageState()
            if (state == Environment.MEDIA_MOUNTED) {
                val path = Environment.getExternalStorageDirectory().path
                val file = File("$path/smallIcon")
                if (!file.exists()) {
                    if (!file.mkdirs()) {
                        Log.e("TAG", "文件夹创建失败")
                    } else {
                        Log.e("TAG", "文件夹创建成功")
                    }
                }
                //以时间戳命名
                val imagePath = File(file, System.currentTimeMillis().toString() + ".jpg")
                try {
                    val fileOutputStream = FileOutputStream(imagePath)
                    photo!!.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
                    fileOutputStream.flush()
                    fileOutputStream.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val requestFile: RequestBody =
                    RequestBody.create(MediaType.parse("multipart/form-data"), imagePath)
                val body = MultipartBody.Part.createFormData("file", imagePath.name, requestFile)
                GlobalScope.launch(Dispatchers.Main) {
                    // upload avatar
                    val res = uploadAvatar(body)
                    if (res?.err_code == "0") {
                        avatar = res.data.avatar_url.toString()
                        user_info_avatar.setImageBitmap(photo)
                        "头像上传成功，点击右上保存按钮确认".showToast()
                    } else res?.msg?.showToast()
                }
            }
        }
    }

    /**
     * Runs UploadAvatarAction.handle on the IO dispatcher and returns its result, or null if the
     * block ends without assigning one.
     */
    private suspend fun uploadAvatar(body : MultipartBody.Part): ResultAvatar? {
        var res : ResultAvatar? = null
        withContext(Dispatchers.IO) {
            val action = UploadAvatarAction(mainPageService, body)
            res = action.handle()
        }
        return res
    }

    override fun setupViews() {
        super.setupViews()
        // Makes the status bar transparent and turns off fitsSystemWindows so the layout extends
        // under it.
        ImmersionBar.with(this)
            .transparentStatusBar()  //透明状态栏，不写默认透明色
            .fitsSystemWindows(false)
            .init()
    }

    private fun observe() {
        // Null means the request itself failed. Logout counts only when err_code is "0" and msg is
        // blank; it then posts LogoutEvent, clears the login flag and closes the screen, and any
        // other response is ignored.
        viewModel.logoutLiveData.observe(this) { result ->
            val response = result.getOrNull()
            if (response == null) {
                "请求失败".showToast()
                return@observe
            } else if(response.err_code == "0" && response.msg.isBlank()) {
                EventBus.getDefault().post(LogoutEvent())
                DorvezoApplication.isLogin = false
                finish()
            }
        }
        // On success it fills the views and records the same values as the baseline for the back
        // checks; failed responses that are not null leave the screen unchanged.
        viewModel.infoInitLiveData.observe(this) { result ->
            val response = result.getOrNull()
            if (response == null) {
                "获取数据失败".showToast()
                return@observe
            } else if(response.err_code == "0" && response.msg.isBlank()) {
                val data = response.data
                user_info_avatar.load(response.user_info.avatar)
                edit_user_info_nickname.setText(data.nickname)
                text_user_info_birthday.text = data.birthday
                text_user_info_gender.text = data.sex

                // The !! operators make a null avatar or nickname in a successful response throw
                // here.
                avatar = response.user_info.avatar!!
                nicknameField = response.data.nickname!!
                birthdayField = response.data.birthday.toString()
                genderField = response.data.sex.toString()
            }
        }
        // A non-"0" err_code shows the server message and empties the nickname field; err_code "0"
        // with a non-blank msg does nothing.
        viewModel.infoUpdateLiveData.observe(this) { result ->
            val response = result.getOrNull()
            if (response == null) {
                "修改失败".showToast()
                return@observe
            }else if (response.err_code != "0") {
                response.msg.showToast()
                edit_user_info_nickname.setText("")
            } else if(response.err_code == "0" && response.msg.isBlank()) {
                "修改成功".showToast()

                // The baseline moves to the saved values, so going back right after a successful
                // save no longer asks for confirmation.
                nicknameField = edit_user_info_nickname.text.toString()
                birthdayField = text_user_info_birthday.text.toString()
                genderField = text_user_info_gender.text.toString()

                // 发送eventBus同步数据
                EventBus.getDefault().post(AccountChangeEvent(nicknameField, avatar))
            }
        }
    }

    // 物理返回触发事件
    override fun onBackPressed() {
        // 如果数据未发生更改则直接返回，否则二次确认
        if (edit_user_info_nickname.text.toString() == nicknameField &&
            text_user_info_birthday.text.toString() == birthdayField &&
            text_user_info_gender.text.toString() == genderField) super.onBackPressed()
        else XPopup.Builder(this).asConfirm("确认返回吗？", "当前修改尚未保存，返回后不会生效") {
            // Runs the same check as the top-left back arrow; leaving without saving needs
            // confirmation, and confirming drops the unsaved edits.
            super.onBackPressed()
        }.show()
    }
}
