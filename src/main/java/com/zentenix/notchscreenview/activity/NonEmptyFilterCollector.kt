package com.zentenix.notchscreenview.activity

import androidx.window.layout.FoldingFeature
import androidx.window.layout.WindowLayoutInfo

import kotlinx.coroutines.flow.FlowCollector

// Reports whether the emitted layout info contains at least one FoldingFeature.
internal class NonEmptyFilterCollector(
    private val onResult: (Boolean) -> Unit,
) : FlowCollector<WindowLayoutInfo> {

    /**
     * onResult is called once for every emitted layout info, including repeated values.
     */
    override suspend fun emit(value: WindowLayoutInfo) {
        onResult(value.displayFeatures.filterIsInstance<FoldingFeature>().isNotEmpty())
    }
}
