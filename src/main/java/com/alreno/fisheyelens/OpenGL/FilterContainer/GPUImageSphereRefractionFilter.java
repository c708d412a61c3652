/*
 * Remaps the image radially in a fragment shader. Each texel's offset from center is scaled by the
 * renderer ratios and the output aspect. Its normalized distance t is bent through a cubic Bezier
 * curve, and the image is sampled in the same direction at the new distance. Uniform locations are
 * looked up in onInit and the values are uploaded in onInitialized. onOutputSizeChanged and
 * updateDimAndScale refresh the aspect and scale uniforms from GPUImageRenderer's static ratios.
 */
package com.alreno.fisheyelens.OpenGL.FilterContainer;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.alreno.fisheyelens.OpenGL.GPUImageFilter;
import com.alreno.fisheyelens.OpenGL.GPUImageRenderer;

public class GPUImageSphereRefractionFilter extends GPUImageFilter {

	/**
	 * Texels with t above 0.94 keep their own color, lowered by a constant. Inside that, the
	 * Bezier with control values 0, 0, 0.3 and 1 gives a factor of 0.9t²(1−t)+t³. At t=0.5 this is
	 * 0.2375, so a point halfway out samples from under half the distance, which enlarges the
	 * middle.
	 */
	public static final String SPHERE_FRAGMENT_SHADER = "" +
			"precision mediump float;\n" +
			"varying highp vec2 textureCoordinate;\n" +
			"\n" +
			"uniform sampler2D inputImageTexture;\n" +
			"\n" +
			"uniform highp vec2 center;\n" +
			"uniform highp float radius;\n" +
			"uniform highp float vertScale;\n" +
			"uniform highp float horizScale;\n" +
			"uniform highp float wh_ratio;\n" +
			"uniform highp float width;\n" +
			"uniform highp float height;\n" +
			"\n" +
			"void main()\n" +
			"{\n" +
			"const vec4 circleColor = vec4(1.0, 0.0, 0.0, 0.5);\n" +
			"const vec4 blackColor = vec4(0.0, 0.0, 0.0, 0.0);\n" +
			"const vec4 whiteColor = vec4(0.3, 0.3, 0.3, 0.0);\n" +
			"const vec2 delta_vector = vec2(-0.707106781, 0.707106781);\n" +
			"const vec4 bezie_points = vec4(0.0, 0.0, 0.3, 1.0);\n" +
			"float half_width = 0.5*width;\n" +
			"float half_height = 0.5*height;\n" +
			"bool width_more_height = width > height;\n" +
			"highp vec2 r = vec2(textureCoordinate.x, textureCoordinate.y);\n" +
			"highp vec2 dr = r - center;\n" +
			"dr.x *= vertScale;\n" +
			"dr.y *= horizScale;\n" +
			"if(width_more_height){\n" +
			"dr.x /= wh_ratio;\n" +
			"}else{\n" +
			"dr.y *= wh_ratio;\n" +
			"}\n" +
			"highp float d = length(dr);\n" +
			"highp vec2 unit_vector = dr/d;\n" +
			"highp float t = d/half_width;\n" +

			"if(t > 0.94){\n" +
			"gl_FragColor = texture2D(inputImageTexture, r.xy) - whiteColor;\n" +
			"return;\n" +
			"}\n" +

			"vec4 bezie_coeff = vec4((1.0-t)*(1.0-t)*(1.0-t), 3.0*t*(1.0-t)*(1.0-t), 3.0*t*t*(1.0-t), t*t*t);\n" +

			"d = half_width * dot( bezie_points, bezie_coeff );\n" +
			"r = center + unit_vector * d;\n" +
			"gl_FragColor = texture2D(inputImageTexture, r.xy);\n" +
			"}";

	private int mCenterLocation;
	/**
	 * Held in texture coordinates; the default constructor uses (0.5, 0.5), the middle of the
	 * image.
	 */
	private PointF mCenter;

	private int mRadiusLocation;
	private float mRadius;

	private int heightLocation, widthLocation, vertScaleLocation, horizScaleLocation, wh_ratio_location;
	private float wh_ratio;

	public GPUImageSphereRefractionFilter(){
		this(new PointF(0.5f, 0.5f), 0.5f);
	}
	
	public GPUImageSphereRefractionFilter(PointF center, float radius) {
		super(NO_FILTER_VERTEX_SHADER, SPHERE_FRAGMENT_SHADER);
		mCenter = center;
		mRadius = radius;
	}

	@Override
	public void onInit() {
		super.onInit();
		// Locations exist only after super.onInit has built the program, and the setters depend on
		// them.
		mCenterLocation = GLES20.glGetUniformLocation(getProgram(), "center");
		mRadiusLocation = GLES20.glGetUniformLocation(getProgram(), "radius");

		vertScaleLocation = GLES20.glGetUniformLocation(getProgram(), "vertScale");
		horizScaleLocation = GLES20.glGetUniformLocation(getProgram(), "horizScale");

		widthLocation = GLES20.glGetUniformLocation(getProgram(), "width");
		heightLocation = GLES20.glGetUniformLocation(getProgram(), "height");

		wh_ratio_location = GLES20.glGetUniformLocation(getProgram(), "wh_ratio");
	}

	@Override
	public void onInitialized() {
		super.onInitialized();
		// The constructor could only store these values, so they are uploaded here, once the
		// program exists.
		setRadius(mRadius);
		setCenter(mCenter);
		setScale();
		setDim();
	}

	@Override
	public void onOutputSizeChanged(final int width, final int height) {
		// For example, 1920x1080 gives about 1.78. The shader divides dr.x by this ratio when its
		// width uniform exceeds its height uniform, and otherwise multiplies dr.y by it.
		wh_ratio=(float)width/(float)height;
		setRatio(wh_ratio);
		super.onOutputSizeChanged(width, height);
	}

	@Override
	public void updateDimAndScale() {
		// GPUImageRenderer's ratios are read only here and in onInitialized, so callers must call
		// this after those ratios change.
		setScale();
		setDim();
	}
	
	private void setRatio(float wh_ratio){
		setFloat(wh_ratio_location, wh_ratio);
	}
	
	private void setScale(){
		// ratioWidth feeds the uniform that multiplies dr.x, and ratioHeight the one that
		// multiplies dr.y.
		setFloat(vertScaleLocation, GPUImageRenderer.ratioWidth);
		setFloat(horizScaleLocation, GPUImageRenderer.ratioHeight);
	}

	private void setDim(){
		// The width uniform also sets half_width, the unit for t and for the remapped sampling
		// distance.
		setFloat(widthLocation, GPUImageRenderer.ratioHeight);
		setFloat(heightLocation, 1.0f/ GPUImageRenderer.ratioWidth);
	}

	public void setCenter(final PointF center) {
		mCenter = center;
		setPoint(mCenterLocation, mCenter);
	}

	public void setRadius(final float radius) {
		mRadius = radius;
		setFloat(mRadiusLocation, mRadius);
	}
}
