/*
 * Returns the database's message file DAO when invoked, serving as a lazy initializer.
 */
package app.chat.send

import app.db.MessageFileDao
import com.u17173.ark_data.database.ArkDatabase

object DatabaseGetter : Function0<MessageFileDao> {
    override operator fun invoke(): MessageFileDao = ArkDatabase.instance.getMessageFileDao()
}
