/*
 * Shows a toast naming the folder path where an image was saved, as the success handler of an
 * RxJava stream.
 */
package app.chat.image

import app.util.ToastUtils
import io.reactivex.functions.Consumer

/**
 * save image success consumer
 */
class SaveSuccessConsumer : Consumer<String> {

    companion object {
        val instance: SaveSuccessConsumer by lazy { SaveSuccessConsumer() }
    }

    override fun accept(path: String?) {
        ToastUtils.showMessage("图片已保存至${path}文件夹中")
    }

}
