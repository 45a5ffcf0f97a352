package app.config

import android.content.Context
import com.syvonia.scaffold.common.config.modlue.NetWorkModule
import f.j.c.c
import f.j.c.e_2

class GsonSetup : NetWorkModule.GsonConfiguration{

    override fun config(context: Context, gsonBuilder: e_2) {
        //  可以根据喜好配置 Gson
        gsonBuilder.d()
        gsonBuilder.c()
        // Only the builder passed in is changed; nothing is returned.
        gsonBuilder.e(c.LOWER_CASE_WITH_UNDERSCORES)
    }
}
