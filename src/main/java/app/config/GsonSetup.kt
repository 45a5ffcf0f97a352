/*
 * Adjusts the shared Gson builder. Null fields are written out, and maps with non-string keys
 * serialize as arrays of key/value pairs.
 */
package app.config

import android.content.Context
import com.syvonia.scaffold.common.config.modlue.NetWorkModule
import com.google.gson.FieldNamingPolicy as c
import com.google.gson.GsonBuilder as e_2

class GsonSetup : NetWorkModule.GsonConfiguration{

    override fun config(context: Context, gsonBuilder: e_2) {
        //  可以根据喜好配置 Gson
        gsonBuilder.serializeNulls()
        gsonBuilder.enableComplexMapKeySerialization()
        // For example, a field userName maps to user_name in JSON, both when writing and when
        // reading.
        gsonBuilder.setFieldNamingPolicy(c.LOWER_CASE_WITH_UNDERSCORES)
    }
}
