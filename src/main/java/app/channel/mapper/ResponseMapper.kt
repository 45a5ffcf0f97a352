package app.channel.mapper

import com.u17173.ark_data.model.CommonResult
import com.u17173.ark_data.model.MetaData
import com.u17173.ark_data.model.SearchMetaData
import com.u17173.ark_data.vm.PageVm

class ResponseMapper {
    companion object {
        /**
         * The payload of a wrapped response body ({"data": ...}).
         */
        fun <T> unwrapData(result: CommonResult<T>): T = result.data

        /**
         * A cursor page: before and after come from the metadata, null when it is missing.
         */
        fun <T> toPageVm(metadata: MetaData?, datas: List<T>): PageVm<T> =
            PageVm(metadata?.before, metadata?.after, datas)

        /**
         * A numbered page: no cursors, page number and total pages from the search metadata.
         */
        fun <T> toSearchPageVm(page: SearchMetaData?, datas: List<T>): PageVm<T> =
            PageVm<T>(null, null, datas).apply {
                pageNumber = page?.pageNumber
                totalPages = page?.totalPages
            }
    }
}
