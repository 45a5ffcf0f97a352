package app.chat.input

/**
 * 键盘监听器
 *
 */
interface KeyboardListener {
    /**
     * 键盘显示
     *
     * @param keyboardHeight 键盘高度
     */
    fun onKeyboardShow(keyboardHeight: Int)


    /**
     * 键盘隐藏
     */
    fun onKeyboardHide()
}
