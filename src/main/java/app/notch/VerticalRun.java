/*
 * Resolves one widget's vertical position and height inside a dependency-graph layout solver.
 * applyTargets links the start, end, baseline and dimension nodes to anchor targets, to the
 * parent's vertical run or to the horizontal run. It uses fixed offsets when the height is already
 * known and dependencies when it is not. update then resolves heights and positions as their
 * sources resolve, and updateDimension copies a resolved start into the widget's verticalOrigin.
 * clear and reset discard node state so the graph can be wired or solved again.
 */
package app.notch;

import androidx.constraintlayout.core.widgets.ConstraintWidget.DimensionBehaviour;

public final class VerticalRun extends WidgetRun {
    /**
     * Created in applyTargets only when the widget has a baseline, and passed as the helper when
     * start and baseline are linked by a dependency.
     */
    public DependencyCallbackPass alignmentHelper;
    /**
     * An extra node beside start and end; when the widget has a baseline it is tied to start by
     * baselineDistance.
     */
    public DependencyNode baseline = new DependencyNode(this);

    @Override
    public final void applyTargets() {
        ConstraintWidget widget = this.widget;
        CallbackNotifier dimension = this.dimension;
        // A measured widget's height resolves the dimension up front, which sends it to the
        // direct-placement branch further down.
        if (widget.measured) {
            dimension.resolve(widget.getHeight());
        }
        boolean dimensionResolved = dimension.resolved;
        DimensionBehaviour matchParent = DimensionBehaviour.MATCH_PARENT;
        DimensionBehaviour fixed = DimensionBehaviour.FIXED;
        DimensionBehaviour matchConstraint = DimensionBehaviour.MATCH_CONSTRAINT;
        DependencyNode end = this.end;
        DependencyNode start = this.start;
        // With no resolved height yet, the behaviour is read from dimensionBehaviours[1] and used
        // to resolve whatever can be resolved now.
        if (!dimensionResolved) {
            ConstraintWidget constraintWidget2 = this.widget;
            this.dimensionBehaviour = constraintWidget2.dimensionBehaviours[1];
            if (constraintWidget2.hasBaseline) {
                this.alignmentHelper = new DependencyCallbackPass(this);
            }
            DimensionBehaviour dimensionBehaviour = this.dimensionBehaviour;
            if (dimensionBehaviour != matchConstraint) {
                // A matched-parent height under a fixed-height parent resolves at once and
                // returns. A parent of 800 with top margin 16 and bottom margin 8 gives 776, with
                // start 16 below the parent's start and end 8 above its end.
                if (dimensionBehaviour == matchParent) {
                    ConstraintWidget constraintWidget3 = this.widget.verticalParent;
                    if (constraintWidget3 != null && constraintWidget3.dimensionBehaviours[1] == fixed) {
                        int height2 = constraintWidget3.getHeight() - this.widget.topAnchor.getMargin() - this.widget.bottomAnchor.getMargin();
                        connect(start, constraintWidget3.verticalRun.start, this.widget.topAnchor.getMargin());
                        connect(end, constraintWidget3.verticalRun.end, -this.widget.bottomAnchor.getMargin());
                        dimension.resolve(height2);
                        return;
                    }
                }
                // A fixed behaviour takes the widget's own height, while a match-constraint height
                // stays unresolved for the wiring below.
                if (dimensionBehaviour == fixed) {
                    dimension.resolve(this.widget.getHeight());
                }
            }
        } else if (this.dimensionBehaviour == matchParent) {
            // An already resolved matched-parent height only needs its start and end linked to a
            // fixed-height parent, then returns; otherwise it falls through.
            ConstraintWidget constraintWidget = this.widget.verticalParent;
            if (constraintWidget != null && constraintWidget.dimensionBehaviours[1] == fixed) {
                connect(start, constraintWidget.verticalRun.start, this.widget.topAnchor.getMargin());
                connect(end, constraintWidget.verticalRun.end, -this.widget.bottomAnchor.getMargin());
                return;
            }
        }
        // Re-read because the branches above may have just resolved the dimension.
        boolean resolvedNow = dimension.resolved;
        DependencyNode baseline = this.baseline;
        if (resolvedNow) {
            ConstraintWidget constraintWidget4 = this.widget;
            if (constraintWidget4.measured) {
                // A measured, resolved height is placed directly against the anchor targets.
                ConstraintAnchor[] anchors = constraintWidget4.anchors;
                ConstraintAnchor topAnchor = anchors[2];
                ConstraintAnchor topTarget = topAnchor.target;
                // With targets on both anchors[2] and anchors[3], a chained widget only stores the
                // margins on start and end. An unchained one links each node to its target, with
                // the bottom margin negated because end lies above its target.
                if (topTarget != null && anchors[3].target != null) {
                    if (constraintWidget4.isInVerticalChain()) {
                        start.margin = this.widget.anchors[2].getMargin();
                        end.margin = -this.widget.anchors[3].getMargin();
                    } else {
                        DependencyNode topNode = getAnchorNode(this.widget.anchors[2]);
                        if (topNode != null) {
                            connect(start, topNode, this.widget.anchors[2].getMargin());
                        }
                        DependencyNode bottomNode = getAnchorNode(this.widget.anchors[3]);
                        if (bottomNode != null) {
                            connect(end, bottomNode, -this.widget.anchors[3].getMargin());
                        }
                        start.delegateToRun = true;
                        end.delegateToRun = true;
                    }
                    ConstraintWidget constraintWidget5 = this.widget;
                    if (constraintWidget5.hasBaseline) {
                        connect(baseline, start, constraintWidget5.baselineDistance);
                        return;
                    }
                    return;
                }
                // Only a top target: start is linked to it by the margin and end to start by the
                // resolved height. A target of 100 with margin 10 and height 50 places start at
                // 110 and end at 160.
                if (topTarget != null) {
                    DependencyNode topNode = getAnchorNode(topAnchor);
                    if (topNode != null) {
                        connect(start, topNode, this.widget.anchors[2].getMargin());
                        connect(end, start, dimension.value);
                        ConstraintWidget constraintWidget5 = this.widget;
                        if (constraintWidget5.hasBaseline) {
                            connect(baseline, start, constraintWidget5.baselineDistance);
                            return;
                        }
                    }
                    return;
                }
                // Only a bottom target: end is linked to it, and start sits the height above end
                // through the negated offset.
                ConstraintAnchor bottomAnchor = anchors[3];
                if (bottomAnchor.target != null) {
                    DependencyNode bottomNode = getAnchorNode(bottomAnchor);
                    if (bottomNode != null) {
                        connect(end, bottomNode, -this.widget.anchors[3].getMargin());
                        connect(start, end, -dimension.value);
                    }
                    ConstraintWidget constraintWidget5 = this.widget;
                    if (constraintWidget5.hasBaseline) {
                        connect(baseline, start, constraintWidget5.baselineDistance);
                        return;
                    }
                    return;
                }
                // Only a baseline target: baseline follows it directly, start sits
                // baselineDistance above the baseline, and end sits the height below start.
                ConstraintAnchor baselineAnchor = anchors[4];
                if (baselineAnchor.target != null) {
                    DependencyNode baselineNode = getAnchorNode(baselineAnchor);
                    if (baselineNode != null) {
                        connect(baseline, baselineNode, 0);
                        connect(start, baseline, -this.widget.baselineDistance);
                        connect(end, start, dimension.value);
                        return;
                    }
                    return;
                }
                // No vertical target: a non-group widget with a parent and no target on
                // getAnchor(7) is placed from the parent's start by getVerticalMargin. All other
                // widgets get no links here.
                if (!(constraintWidget4 instanceof ConstraintWidgetGroup) && constraintWidget4.verticalParent != null && constraintWidget4.getAnchor(7).target == null) {
                    ConstraintWidget constraintWidget5 = this.widget;
                    connect(start, constraintWidget5.verticalParent.verticalRun.start, constraintWidget5.getVerticalMargin());
                    connect(end, start, dimension.value);
                    ConstraintWidget constraintWidget6 = this.widget;
                    if (constraintWidget6.hasBaseline) {
                        connect(baseline, start, constraintWidget6.baselineDistance);
                        return;
                    }
                }
                return;
            }
        }
        // Reached when the height is unresolved, or resolved for a widget that was not measured.
        // An unresolved match-constraint height gets a source: mode 2 uses the parent's vertical
        // dimension, and mode 3 uses the horizontal dimension unless the widget is in a vertical
        // chain or verticalChainMode is 3. Other modes get no source, and any other case makes the
        // dimension depend on this run.
        if (!resolvedNow && this.dimensionBehaviour == matchConstraint) {
            ConstraintWidget constraintWidget4 = this.widget;
            int mode = constraintWidget4.matchConstraintMode;
            if (mode != 2) {
                if (mode == 3 && !constraintWidget4.isInVerticalChain()) {
                    ConstraintWidget constraintWidget5 = this.widget;
                    if (constraintWidget5.verticalChainMode != 3) {
                        DependencyNode ratioDimension = constraintWidget5.horizontalRun.dimension;
                        dimension.dependencies.add(ratioDimension);
                        ratioDimension.targets.add(dimension);
                        dimension.delegateToRun = true;
                        dimension.targets.add(start);
                        dimension.targets.add(end);
                    }
                }
            } else {
                ConstraintWidget parent = constraintWidget4.verticalParent;
                if (parent != null) {
                    DependencyNode parentDimension = parent.verticalRun.dimension;
                    dimension.dependencies.add(parentDimension);
                    parentDimension.targets.add(dimension);
                    dimension.delegateToRun = true;
                    dimension.targets.add(start);
                    dimension.targets.add(end);
                }
            }
        } else {
            dimension.dependOn(this);
        }
        ConstraintWidget constraintWidget4 = this.widget;
        ConstraintAnchor[] anchors = constraintWidget4.anchors;
        ConstraintAnchor topAnchor = anchors[2];
        ConstraintAnchor topTarget = topAnchor.target;
        // The anchors are walked again, this time with dependencies rather than fixed offsets,
        // since the height may still be pending.
        if (topTarget != null && anchors[3].target != null) {
            if (constraintWidget4.isInVerticalChain()) {
                start.margin = this.widget.anchors[2].getMargin();
                end.margin = -this.widget.anchors[3].getMargin();
            } else {
                DependencyNode pj5 = getAnchorNode(this.widget.anchors[2]);
                DependencyNode pj6 = getAnchorNode(this.widget.anchors[3]);
                if (pj5 != null) {
                    pj5.dependOn(this);
                }
                if (pj6 != null) {
                    pj6.dependOn(this);
                }
                // With two unchained targets, the target nodes depend on this run and state
                // becomes 4, which update checks first through ErrorDetailsStore.toZeroBased.
                this.state = 4;
            }
            if (this.widget.hasBaseline) {
                addDependency(baseline, start, 1, this.alignmentHelper);
            }
        } else if (topTarget != null) {
            DependencyNode topNode = getAnchorNode(topAnchor);
            if (topNode != null) {
                connect(start, topNode, this.widget.anchors[2].getMargin());
                addDependency(end, start, 1, dimension);
                if (this.widget.hasBaseline) {
                    addDependency(baseline, start, 1, this.alignmentHelper);
                }
                // A match-constraint height with a positive dimensionRatio, whose horizontal run
                // is also match-constraint, is fed by the horizontal dimension, with this run as
                // the producer.
                if (this.dimensionBehaviour == matchConstraint) {
                    ConstraintWidget constraintWidget5 = this.widget;
                    if (constraintWidget5.dimensionRatio > 0.0f) {
                        WidgetRun widgetRun2 = constraintWidget5.horizontalRun;
                        if (widgetRun2.dimensionBehaviour == matchConstraint) {
                            widgetRun2.dimension.targets.add(dimension);
                            dimension.dependencies.add(this.widget.horizontalRun.dimension);
                            dimension.producer = this;
                        }
                    }
                }
            }
        } else {
            ConstraintAnchor bottomAnchor = anchors[3];
            if (bottomAnchor.target != null) {
                DependencyNode pj3 = getAnchorNode(bottomAnchor);
                if (pj3 != null) {
                    connect(end, pj3, -this.widget.anchors[3].getMargin());
                    addDependency(start, end, -1, dimension);
                    if (this.widget.hasBaseline) {
                        addDependency(baseline, start, 1, this.alignmentHelper);
                    }
                }
            } else {
                ConstraintAnchor baselineAnchor = anchors[4];
                if (baselineAnchor.target != null) {
                    DependencyNode pj2 = getAnchorNode(baselineAnchor);
                    if (pj2 != null) {
                        connect(baseline, pj2, 0);
                        // For a baseline target, the links run from baseline, to start above it,
                        // then to end after start via the dimension.
                        addDependency(start, baseline, -1, this.alignmentHelper);
                        addDependency(end, start, 1, dimension);
                    }
                } else if (!(constraintWidget4 instanceof ConstraintWidgetGroup)) {
                    // No targets at all: a non-group widget with a parent is placed from the
                    // parent's start, with the same ratio link as the top-only case.
                    ConstraintWidget parent = constraintWidget4.verticalParent;
                    if (parent != null) {
                        connect(start, parent.verticalRun.start, constraintWidget4.getVerticalMargin());
                        addDependency(end, start, 1, dimension);
                        if (this.widget.hasBaseline) {
                            addDependency(baseline, start, 1, this.alignmentHelper);
                        }
                        if (this.dimensionBehaviour == matchConstraint) {
                            ConstraintWidget constraintWidget5 = this.widget;
                            if (constraintWidget5.dimensionRatio > 0.0f) {
                                WidgetRun widgetRun3 = constraintWidget5.horizontalRun;
                                if (widgetRun3.dimensionBehaviour == matchConstraint) {
                                    widgetRun3.dimension.targets.add(dimension);
                                    dimension.dependencies.add(this.widget.horizontalRun.dimension);
                                    dimension.producer = this;
                                }
                            }
                        }
                    }
                }
            }
        }
        // A dimension with no dependencies is enabled, and update requires this before it tries
        // the match-constraint rules.
        if (dimension.dependencies.size() == 0) {
            dimension.enabled = true;
        }
    }

    @Override
    public final void clear() {
        // Unlike reset, clear also drops runGroup and calls clear on the dimension node.
        this.runGroup = null;
        this.start.clear();
        this.end.clear();
        this.baseline.clear();
        this.dimension.clear();
        this.resolved = false;
    }

    public final void reset() {
        this.resolved = false;
        // Keeps runGroup and marks start, end, baseline and dimension unresolved; the dimension
        // node is only marked, not cleared.
        DependencyNode dependencyNode = this.start;
        dependencyNode.clear();
        dependencyNode.resolved = false;
        DependencyNode dependencyNode2 = this.end;
        dependencyNode2.clear();
        dependencyNode2.resolved = false;
        DependencyNode dependencyNode3 = this.baseline;
        dependencyNode3.clear();
        dependencyNode3.resolved = false;
        this.dimension.resolved = false;
    }

    /**
     * Only a match-constraint height whose matchConstraintMode is not 0 reports no wrap support;
     * every other run supports it.
     */
    @Override
    public final boolean supportsWrapComputation() {
        if (this.dimensionBehaviour == DimensionBehaviour.MATCH_CONSTRAINT) {
            if (this.widget.matchConstraintMode == 0) {
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public final void update(Dependency dependency) {
        DependencyNode dependencyNode = this.start;
        DependencyNode dependencyNode2 = this.end;
        DimensionBehaviour dimensionBehaviour3 = DimensionBehaviour.MATCH_CONSTRAINT;
        // When toZeroBased(state) is 3, placement is handed to resolveAgainst with the widget's
        // top and bottom anchors, and nothing else runs.
        if (ErrorDetailsStore.toZeroBased(this.state) == 3) {
            ConstraintWidget constraintWidget = this.widget;
            resolveAgainst(constraintWidget.topAnchor, constraintWidget.bottomAnchor, 1);
            return;
        }
        CallbackNotifier callbackNotifier = this.dimension;
        // An enabled, unresolved match-constraint height is resolved here once its source is;
        // modes other than 2 and 3 leave it alone.
        if (callbackNotifier.enabled && !callbackNotifier.resolved && this.dimensionBehaviour == dimensionBehaviour3) {
            ConstraintWidget constraintWidget2 = this.widget;
            int i = constraintWidget2.matchConstraintMode;
            // Mode 2 scales the parent's resolved height by verticalBias, rounded half up, so a
            // parent of 600 with bias 0.25 gives 150.
            if (i == 2) {
                ConstraintWidget constraintWidget3 = constraintWidget2.verticalParent;
                if (constraintWidget3 != null) {
                    DependencyNode parentDimension = constraintWidget3.verticalRun.dimension;
                    if (parentDimension.resolved) {
                        callbackNotifier.resolve((int) ((parentDimension.value * constraintWidget2.verticalBias) + 0.5f));
                    }
                }
            } else if (i == 3) {
                // Mode 3 derives the height from the resolved width and dimensionRatio: side -1 or
                // 1 divides, side 0 multiplies, and any other side gives 0. Width 300, ratio 1.5
                // and side -1 give 200.
                DependencyNode horizontalDimension = constraintWidget2.horizontalRun.dimension;
                if (horizontalDimension.resolved) {
                    int i2 = constraintWidget2.dimensionRatioSide;
                    if (i2 == -1) {
                        callbackNotifier.resolve((int) ((horizontalDimension.value / constraintWidget2.dimensionRatio) + 0.5f));
                    } else if (i2 == 0) {
                        callbackNotifier.resolve((int) ((horizontalDimension.value * constraintWidget2.dimensionRatio) + 0.5f));
                    } else if (i2 != 1) {
                        callbackNotifier.resolve(0);
                    } else {
                        callbackNotifier.resolve((int) ((horizontalDimension.value / constraintWidget2.dimensionRatio) + 0.5f));
                    }
                }
            }
        }
        // Positions are only computed once start and end are both enabled, and nothing is done
        // when all three nodes are already resolved.
        if (dependencyNode.enabled && dependencyNode2.enabled) {
            if (dependencyNode.resolved && dependencyNode2.resolved && callbackNotifier.resolved) {
                return;
            }
            if (!callbackNotifier.resolved && this.dimensionBehaviour == dimensionBehaviour3) {
                ConstraintWidget constraintWidget4 = this.widget;
                // Outside any chain, with verticalChainMode 0, an unresolved match-constraint
                // height fills the gap between its targets. Targets 100 and 400 with margins 10
                // and -10 give start 110, end 390 and height 280. Both nodes need at least one
                // dependency here.
                if (constraintWidget4.verticalChainMode == 0 && !constraintWidget4.isInVerticalChain()) {
                    DependencyNode dependencyNode3 = (DependencyNode) dependencyNode.dependencies.get(0);
                    DependencyNode dependencyNode4 = (DependencyNode) dependencyNode2.dependencies.get(0);
                    int i3 = dependencyNode3.value + dependencyNode.margin;
                    int i4 = dependencyNode4.value + dependencyNode2.margin;
                    dependencyNode.resolve(i3);
                    dependencyNode2.resolve(i4);
                    callbackNotifier.resolve(i4 - i3);
                    return;
                }
            }
            // With matchMode 1 the height is the smaller of the gap between targets and
            // pendingCount, so a gap of 300 with pendingCount 200 gives 200.
            if (!callbackNotifier.resolved && this.dimensionBehaviour == dimensionBehaviour3 && this.matchMode == 1 && dependencyNode.dependencies.size() > 0 && dependencyNode2.dependencies.size() > 0) {
                DependencyNode dependencyNode5 = (DependencyNode) dependencyNode.dependencies.get(0);
                DependencyNode dependencyNode6 = (DependencyNode) dependencyNode2.dependencies.get(0);
                int i5 = dependencyNode5.value + dependencyNode.margin;
                int i6 = dependencyNode6.value + dependencyNode2.margin;
                int i7 = i6 - i5;
                int i8 = callbackNotifier.pendingCount;
                if (i7 < i8) {
                    callbackNotifier.resolve(i7);
                } else {
                    callbackNotifier.resolve(i8);
                }
            }
            // Once the height is known, start is placed by bias in the leftover space. Targets 0
            // and 500 with height 100 and bias 0.3 give start 120 (0.3 × 400, rounded) and end
            // 220.
            if (callbackNotifier.resolved && dependencyNode.dependencies.size() > 0 && dependencyNode2.dependencies.size() > 0) {
                DependencyNode dependencyNode7 = (DependencyNode) dependencyNode.dependencies.get(0);
                DependencyNode dependencyNode8 = (DependencyNode) dependencyNode2.dependencies.get(0);
                int i9 = dependencyNode7.value + dependencyNode.margin;
                int i10 = dependencyNode8.value + dependencyNode2.margin;
                float f = this.widget.verticalBiasPercent;
                // When both nodes depend on the same node, margins are ignored and bias is forced
                // to 0.5, centring the widget on it.
                if (dependencyNode7 == dependencyNode8) {
                    i9 = dependencyNode7.value;
                    i10 = dependencyNode8.value;
                    f = 0.5f;
                }
                dependencyNode.resolve((int) ((((i10 - i9) - callbackNotifier.value) * f) + (i9 + 0.5f)));
                dependencyNode2.resolve(dependencyNode.value + callbackNotifier.value);
            }
        }
    }

    @Override
    public final void updateDimension() {
        DependencyNode dependencyNode = this.start;
        // An unresolved start leaves verticalOrigin as it was.
        if (dependencyNode.resolved) {
            this.widget.verticalOrigin = dependencyNode.value;
        }
    }

    public VerticalRun(ConstraintWidget constraintWidget) {
        super(constraintWidget);
    }

    @Override
    public final String toString() {
        return "VerticalRun " + this.widget.debugName;
    }
}
