/*
 * Builds the anchor boxes for a detector from an AnchorConfig. generateAnchors walks the stride
 * list and merges runs of equal strides into one feature map. For each anchor type it gathers an
 * aspect ratio and a scale through calculateScale, then turns these into widths and heights. It
 * emits one Anchor per grid cell per anchor type, with centres normalised by the grid size. Output
 * is ordered by layer group, then row, column and anchor type.
 */
package com.ixrevan.sns.internal.ml.facedetector.utils;

import com.ixrevan.sns.internal.ml.facedetector.models.Anchor;
import com.ixrevan.sns.internal.ml.facedetector.models.AnchorConfig;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public final class AnchorGenerator {
    public static final AnchorGenerator INSTANCE = new AnchorGenerator();

    // Interpolates linearly between the minimum and maximum scale for the given stride index.
    public final double calculateScale(double minScale, double maxScale, int strideIndex, int strideCount) {
        // One stride leaves no range to interpolate over, so the midpoint is used; otherwise, with
        // min 0.2, max 0.9, 4 strides and index 2, the result is 0.2 + 2*0.7/3 ≈ 0.667.
        if (strideCount == 1) {
            return (minScale + maxScale) * 0.5d;
        }
        return minScale + (((strideIndex * 1.0d) * (maxScale - minScale)) / (strideCount - 1.0f));
    }

    @NotNull
    public final List<Anchor> generateAnchors(@NotNull AnchorConfig anchorConfig) {
        // The loops below index the stride and feature-map lists by layer, so numLayers must be
        // positive and must match the stride count.
        if (anchorConfig.getNumLayers() <= 0) {
            throw new IllegalArgumentException("NumLayers must be greater than 0, numLayers: " + anchorConfig.getNumLayers());
        } else if (anchorConfig.getNumLayers() != anchorConfig.getStrides().size()) {
            throw new IllegalArgumentException("Strides size must equal to NumLayers");
        } else {
            List<Anchor> anchors = new ArrayList<>();
            int index;
            // The counter jumps to index, the first stride after the current run of equal strides,
            // so each merged group is visited once.
            for (int layer = 0; layer < anchorConfig.getNumLayers(); layer = index) {
                List<Double> anchorWidths = new ArrayList<>();
                List<Double> anchorHeights = new ArrayList<>();
                List<Double> aspectRatios = new ArrayList<>();
                List<Double> scales = new ArrayList<>();
                index = layer;
                // Layers sharing the same stride are merged into one feature map.
                while (index < anchorConfig.getStrides().size() && anchorConfig.getStrides().get(index).intValue() == anchorConfig.getStrides().get(layer).intValue()) {
                    double scale = calculateScale(anchorConfig.getMinScale(), anchorConfig.getMaxScale(), index, anchorConfig.getStrides().size());
                    // Only stride 0 with reduceBoxesInLowestLayer takes this path: three fixed
                    // types (ratio 1 at scale 0.1, and ratios 2 and 0.5 at the interpolated
                    // scale), with the configured ratios ignored.
                    if (index == 0 && anchorConfig.isReduceBoxesInLowestLayer()) {
                        aspectRatios.add(Double.valueOf(1.0d));
                        aspectRatios.add(Double.valueOf(2.0d));
                        aspectRatios.add(Double.valueOf(0.5d));
                        scales.add(Double.valueOf(0.1d));
                        scales.add(Double.valueOf(scale));
                        scales.add(Double.valueOf(scale));
                    } else {
                        int ratioCount = anchorConfig.getAspectRatios().size();
                        for (int ratioIndex = 0; ratioIndex < ratioCount; ratioIndex++) {
                            aspectRatios.add(anchorConfig.getAspectRatios().get(ratioIndex));
                            scales.add(Double.valueOf(scale));
                        }
                        if (anchorConfig.getInterpolatedScaleAspectRatio() > 0.0d) {
                            // The extra anchor type uses the geometric mean of this scale and the
                            // next stride's scale, and the last stride uses 1.0 as its next scale;
                            // for example, scale 0.5 on the last stride gives sqrt(0.5) ≈ 0.707.
                            double nextScale = index == anchorConfig.getStrides().size() - 1 ? 1.0d : calculateScale(anchorConfig.getMinScale(), anchorConfig.getMaxScale(), index + 1, anchorConfig.getStrides().size());
                            scales.add(Double.valueOf(Math.sqrt(nextScale * scale)));
                            aspectRatios.add(Double.valueOf(anchorConfig.getInterpolatedScaleAspectRatio()));
                        }
                    }
                    index++;
                }
                int aspectRatioCount = aspectRatios.size();
                for (int ratioIndex = 0; ratioIndex < aspectRatioCount; ratioIndex++) {
                    // The scale is the geometric mean of width and height, and their ratio equals
                    // the aspect ratio: ratio 2 at scale 0.4 gives width ≈ 0.566 and height ≈
                    // 0.283.
                    double sqrt = Math.sqrt(aspectRatios.get(ratioIndex).doubleValue());
                    anchorHeights.add(Double.valueOf(scales.get(ratioIndex).doubleValue() / sqrt));
                    anchorWidths.add(Double.valueOf(scales.get(ratioIndex).doubleValue() * sqrt));
                }
                // Without explicit sizes the grid is ceil(image size / stride), for example 128 /
                // 16 = 8 cells; explicit lists are read at the group's first layer.
                int featureMapHeight = !anchorConfig.getFeatureMapHeights().isEmpty() ? anchorConfig.getFeatureMapHeights().get(layer).intValue() : (int) Math.ceil((anchorConfig.getImageHeight() * 1.0d) / anchorConfig.getStrides().get(layer).intValue());
                int featureMapWidth = !anchorConfig.getFeatureMapHeights().isEmpty() ? anchorConfig.getFeatureMapWidths().get(layer).intValue() : (int) Math.ceil((anchorConfig.getImageWidth() * 1.0d) / anchorConfig.getStrides().get(layer).intValue());
                for (int y = 0; y < featureMapHeight; y++) {
                    for (int x = 0; x < featureMapWidth; x++) {
                        int anchorCount = anchorHeights.size();
                        for (int anchorIndex = 0; anchorIndex < anchorCount; anchorIndex++) {
                            // With anchorOffsetX 0.5 and a grid 8 wide, column 0 is centred at
                            // 0.0625 and column 7 at 0.9375.
                            double anchorOffsetX = ((anchorConfig.getAnchorOffsetX() + x) * 1.0d) / featureMapWidth;
                            double anchorOffsetY = ((anchorConfig.getAnchorOffsetY() + y) * 1.0d) / featureMapHeight;
                            // When fixedAnchorSize is set, every width and height becomes 1.0, so
                            // only the centres differ between anchors.
                            anchors.add(new Anchor((float) anchorOffsetX, (float) anchorOffsetY, (float) (anchorConfig.isFixedAnchorSize() ? 1.0d : anchorWidths.get(anchorIndex).doubleValue()), (float) (anchorConfig.isFixedAnchorSize() ? 1.0d : anchorHeights.get(anchorIndex).doubleValue())));
                        }
                    }
                }
            }
            return anchors;
        }
    }
}
