/*
 * Creates a PinnedVm that carries only the referenced message id; every other field takes its
 * constructor default.
 */
package app.channel.mapper

import com.u17173.ark_data.model.PinnedExtraData
import com.u17173.ark_data.vm.PinnedVm

class PinnedVmMapper {
    companion object {
        fun toPinnedVm(pinnedExtraData: PinnedExtraData): PinnedVm {
            return PinnedVm(
                pinnedMessageId = pinnedExtraData.messageReferenceId
            )
        }
    }
}
