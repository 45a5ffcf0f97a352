/*
 * Builds a vertical questionnaire form from a list of question view models and later gathers the
 * answers from it. setQuestions must run first: it allocates questionAndAnswers, stamps each
 * question with its list index and picks a builder by type. Each builder adds a numbered title,
 * then radio buttons in a RadioGroup, checkboxes or an EditText, and records those views in one of
 * three maps keyed by the question. getSummitQuestionAndAnswers reads the maps back, shows a toast
 * and returns null at the first unanswered question, and otherwise returns the answers sorted by
 * the stamped index.
 */
package com.u17173.ark_client_android.page.server.setting.validate.preview.multi

import android.content.Context
import android.util.ArrayMap
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import app.util.ToastUtils
import com.syvonia.scaffold.utils.ResourcesUtil
import com.syvonia.scaffold.utils.ScreenUtil
import com.u17173.ark_client_android.R
import com.u17173.ark_data.enumtype.ValidateQuestionType
import com.u17173.ark_data.model.PostServerValidateQuestion
import com.u17173.ark_data.vm.ServerValidationVm

class QuestionnaireLayout(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    /**
     * Each map links a question to the views that hold its answer, and submission reads only these
     * maps. Storing under a key already present replaces the earlier entry.
     */
    private val radioButtonMap by lazy { ArrayMap<ServerValidationVm.MultiQuestionVm, List<RadioButton>>() }

    private val checkBoxMap by lazy { ArrayMap<ServerValidationVm.MultiQuestionVm, List<CheckBox>>() }

    private val editTextMap by lazy { ArrayMap<ServerValidationVm.MultiQuestionVm, EditText>() }

    /**
     * Reading this before setQuestions throws UninitializedPropertyAccessException. The same list
     * instance is cleared and refilled on every submit.
     */
    lateinit var questionAndAnswers: MutableList<PostServerValidateQuestion.QuestionAndAnswer>

    init {
        orientation = VERTICAL
        setPadding(ScreenUtil.dp2px(15f), 0, ScreenUtil.dp2px(15f), 0)
    }

    fun addMultiChoiceViews(questionVm: ServerValidationVm.MultiQuestionVm, position: Int) {
        addQuestionTitle(position, questionVm)
        val radioBtnList: MutableList<CheckBox> = arrayListOf()
        // With null choices only the title is added and an empty list is stored, so this question
        // can never count as answered on submit.
        questionVm.choices?.forEach {
            val checkBox = CheckBox(context)
            radioBtnList.add(checkBox)
            checkBox.setButtonDrawable(R.drawable.base_checkbox_csquare_blue_selector)
            checkBox.isChecked = false
            checkBox.setPadding(ScreenUtil.dp2px(6f), 0, 0, 0)
            checkBox.text = it
            checkBox.setTextColor(ResourcesUtil.getColor(R.color.base_text_1_color))
            checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourcesUtil.getDimens(R.dimen.base_text_size_15dp))
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.setMargins(ScreenUtil.dp2px(15f), ScreenUtil.dp2px(10f), 0, ScreenUtil.dp2px(10f))
            addView(checkBox, layoutParams)
        }
        checkBoxMap[questionVm] = radioBtnList
    }

    fun addQuestionTitle(position: Int, questionVm: ServerValidationVm.MultiQuestionVm): TextView {
        val titleTex = TextView(context)
        // For position 0, question "Q" and type "single" the title reads "1.Q(单选)".
        titleTex.text = "${(position + 1)}.${questionVm.question}${getTypeLabel(questionVm.type)}"
        titleTex.setTextColor(ResourcesUtil.getColor(R.color.base_text_1_color))
        titleTex.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourcesUtil.getDimens(R.dimen.base_text_size_15dp))
        val flp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        flp.setMargins(0, ScreenUtil.dp2px(20f), 0, ScreenUtil.dp2px(5f))
        addView(titleTex, flp)
        return titleTex
    }

    fun addSingleChoiceViews(questionVm: ServerValidationVm.MultiQuestionVm, position: Int) {
        addQuestionTitle(position, questionVm)
        val radioGroup = RadioGroup(context)
        // In this vertical layout the default params give the group full width and wrapped height.
        // The group allows at most one of its buttons to be checked.
        radioGroup.layoutParams = generateDefaultLayoutParams()
        addView(radioGroup)
        val radioBtnList: MutableList<RadioButton> = arrayListOf()
        questionVm.choices?.forEach {
            val radioButton = RadioButton(context)
            radioBtnList.add(radioButton)
            radioButton.setButtonDrawable(R.drawable.server_validate_setting_check_selector)
            radioButton.isChecked = false
            radioButton.setPadding(ScreenUtil.dp2px(6f), 0, 0, 0)
            radioButton.text = it
            radioButton.setTextColor(ResourcesUtil.getColor(R.color.base_text_1_color))
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourcesUtil.getDimens(R.dimen.base_text_size_15dp))
            val flp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            flp.setMargins(ScreenUtil.dp2px(15f), ScreenUtil.dp2px(10f), 0, ScreenUtil.dp2px(10f))
            radioGroup.addView(radioButton, flp)
        }
        radioButtonMap[questionVm] = radioBtnList
    }

    fun addTextInputView(questionVm: ServerValidationVm.MultiQuestionVm, position: Int) {
        addQuestionTitle(position, questionVm)
        val inputEditText = EditText(context)
        inputEditText.setTextColor(ResourcesUtil.getColor(R.color.base_text_1_color))
        inputEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourcesUtil.getDimens(R.dimen.base_text_size_15dp))
        inputEditText.setPadding(ScreenUtil.dp2px(8f), ScreenUtil.dp2px(8f), ScreenUtil.dp2px(8f), ScreenUtil.dp2px(8f))
        inputEditText.minHeight = ScreenUtil.dp2px(48f)
        inputEditText.setBackgroundResource(R.drawable.base_dialog_et_bg)
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(0, ScreenUtil.dp2px(10f), 0, ScreenUtil.dp2px(10f))
        inputEditText.gravity = Gravity.CENTER_VERTICAL
        addView(inputEditText, layoutParams)
        editTextMap[questionVm] = inputEditText
    }

    /**
     * Only "single" gets a suffix. "multi" and every other value, null included, yield an empty
     * string.
     */
    fun getTypeLabel(@ValidateQuestionType type: String?): String {
        return when (type) {
            "single" -> "(单选)"
            "multi" -> ""
            else -> ""
        }
    }

    fun getSummitQuestionAndAnswers(): MutableList<PostServerValidateQuestion.QuestionAndAnswer>? {
        // Clearing first keeps repeated submissions from piling up answers.
        questionAndAnswers.clear()
        // 单选
        radioButtonMap.forEach {
            // Each single-choice question must have a checked button. The RadioGroup allows at
            // most one, so it adds at most one answer.
            val radioBtnList = it.value
            var isActivated = false
            radioBtnList.forEach { radioButton ->
                if (radioButton.isChecked) {
                    isActivated = true
                    questionAndAnswers.add(PostServerValidateQuestion.QuestionAndAnswer(it.key.question, radioButton.text?.toString(), index = it.key.index))
                }
            }
            if (!isActivated) {
                ToastUtils.showMessage("${it.key.question}未填写")
                // This returns from getSummitQuestionAndAnswers itself, skipping all remaining
                // questions. Answers added so far stay in the list.
                return null
            }
        }
        // 多选
        checkBoxMap.forEach {
            var isActivated = false
            val builder = StringBuilder()
            val checkBoxList = it.value
            checkBoxList.forEach { checkBox ->
                if (checkBox.isChecked) {
                    isActivated = true
                    // Checked texts are joined in view order with no separator, so checking "A"
                    // and "B" gives "AB".
                    builder.append(checkBox.text)
                }
            }
            if (!isActivated) {
                ToastUtils.showMessage("${it.key.question}未填写")
                return null
            } else{
                questionAndAnswers.add(PostServerValidateQuestion.QuestionAndAnswer(it.key.question, builder.toString(), index = it.key.index))
            }
        }
        // 填空
        editTextMap.forEach {
            // Only an empty field fails here. Text made only of spaces counts as an answer.
            if (it.value.text.isNullOrEmpty()) {
                ToastUtils.showMessage("${it.key.question}未填写")
                return null
            } else {
                questionAndAnswers.add(PostServerValidateQuestion.QuestionAndAnswer(it.key.question, it.value.text.toString(), index = it.key.index))
            }
        }
        // Answers arrive grouped by type, not in form order. For [text at 0, single at 1] the
        // single answer is added first, and this stable sort by index puts the text answer back in
        // front.
        if (questionAndAnswers.size > 1) {
            questionAndAnswers.sortWith(compareBy { it.index })
        }
        return questionAndAnswers
    }

    fun setQuestions(questions: List<ServerValidationVm.MultiQuestionVm>) {
        // A fresh list sized to the question count. Views and map entries from an earlier call are
        // not removed, so calling this again adds to the form.
        questionAndAnswers = ArrayList(questions.size)
        questions.forEachIndexed { index, questionVm ->
            questionVm.index = index
            // A type matching none of these branches gets no views and no answer.
            when (questionVm.type) {
                "single" -> addSingleChoiceViews(questionVm, index)
                "multi" -> addMultiChoiceViews(questionVm, index)
                "text" -> addTextInputView(questionVm, index)
            }
        }
    }

}
