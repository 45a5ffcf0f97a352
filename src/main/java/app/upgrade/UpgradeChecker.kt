/*
 * Both methods switch to the main dispatcher and wait one second before calling Beta, suspending
 * the caller meanwhile.
 */
package app.upgrade

import com.tencent.bugly.beta.Beta
import com.tencent.bugly.beta.UpgradeInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class UpgradeChecker {
    companion object {
        suspend fun checkUpgrade() {
            withContext(Dispatchers.Main){
                delay(1000)
                Beta.checkUpgrade(false, false)
            }
        }

        suspend fun hasForceUpgrade() : Boolean {
            return withContext(Dispatchers.Main){
                delay(1000)
                val upgradeInfo : UpgradeInfo? = Beta.getUpgradeInfo()
                // A null UpgradeInfo gives false; the result is true only when upgradeType equals
                // 1.
                upgradeInfo?.upgradeType == 1
            }
        }
    }
}
