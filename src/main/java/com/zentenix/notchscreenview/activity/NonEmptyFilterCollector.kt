package com.zentenix.notchscreenview.activity

import layout.FoldFeature
import layout.LayoutInfo

import kotlinx.coroutines.flow.FlowCollector

// Reports whether the emitted layout info contains at least one FoldFeature.
internal class NonEmptyFilterCollector(
    private val onResult: (Boolean) -> Unit,
) : FlowCollector<LayoutInfo> {

    /**
     * onResult is called once for every emitted layout info, including repeated values.
     */
    override suspend fun emit(value: LayoutInfo) {
        onResult(value.features().filterIsInstance<FoldFeature>().isNotEmpty())
    }
}
