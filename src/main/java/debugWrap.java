/*
 * Registers the current image to itself with bUnwarpJ, using landmarks taken from a closed
 * outline, and shows the inverse result. run builds the outline, makes a copy passed through
 * dilate(.2) as the target shape, and simplifies both. It then maps both into the image frame,
 * shows them over the image, and turns each into a stack of points. computeTransformation builds
 * two B-spline models from the same pixels and loads the two stacks pairwise into point handlers.
 * After waiting for both pyramid threads, it runs unidirectional or bidirectional registration
 * according to param.mode and returns the Transformation.
 */
import bunwarpj.BSplineModel;
import bunwarpj.MainDialog;
import bunwarpj.Mask;
import bunwarpj.Param;
import bunwarpj.PointHandler;
import bunwarpj.Transformation;

import com.quatetec.resultJ.DoublePolygon;
import com.quatetec.resultJ.ImPlus;
import com.quatetec.resultJ.ImProcessor;
import com.quatetec.resultJ.ImShapeChannel;
import com.quatetec.resultJ.Scale2D;

import ij.IJ;
import ij.ImagePlus;
import ij.plugin.PlugIn;
import ij.process.ImageProcessor;

import java.awt.Dimension;
import java.awt.Point;
import java.util.Stack;

public class debugWrap implements PlugIn
{
public void run(String arg)
{
    
    ///source
    DoublePolygon pS = new DoublePolygon(2);
    // The outline is closed, with its first and last points equal, 83 points in all.
    pS.addPoint(   0.37693733     ,   1.1244571      );
    pS.addPoint(   0.36052743     ,   1.208049       );
    pS.addPoint(   0.3378291      ,   1.2901373      );
    pS.addPoint(   0.30384535     ,   1.3683594      );
    pS.addPoint(   0.25535485     ,   1.4389375      );
    pS.addPoint(   0.19130589     ,   1.4954034      );
    pS.addPoint(   0.113670416    ,   1.5318085      );
    pS.addPoint(   0.029116077    ,   1.5452294      );
    pS.addPoint(  -0.05600918     ,   1.5359734      );
    pS.addPoint(  -0.13647118     ,   1.5071         );
    pS.addPoint(  -0.20894249     ,   1.4619172      );
    pS.addPoint(  -0.27144453     ,   1.4038274      );
    pS.addPoint(  -0.3234541      ,   1.3362988      );
    pS.addPoint(  -0.36586684     ,   1.2623363      );
    pS.addPoint(  -0.40018243     ,   1.184243       );
    pS.addPoint(  -0.4257055      ,   1.1030467      );
    pS.addPoint(  -0.44242737     ,   1.0195471      );
    pS.addPoint(  -0.45287457     ,   0.93480754     );
    pS.addPoint(  -0.45965588     ,   0.84981155     );
    pS.addPoint(  -0.46402535     ,   0.7648031      );
    pS.addPoint(  -0.466654       ,   0.6797194      );
    pS.addPoint(  -0.46756637     ,   0.5945605      );
    pS.addPoint(  -0.4659951      ,   0.5094045      );
    pS.addPoint(  -0.46123675     ,   0.42435214     );
    pS.addPoint(  -0.45301208     ,   0.33957124     );
    pS.addPoint(  -0.4412809      ,   0.25522017     );
    pS.addPoint(  -0.42800173     ,   0.17109759     );
    pS.addPoint(  -0.4166251      ,   0.08673352     );
    pS.addPoint(  -0.4095387      ,   0.0018597199   );
    pS.addPoint(  -0.40655863     ,  -0.083305106    );
    pS.addPoint(  -0.4071312      ,  -0.16849165     );
    pS.addPoint(  -0.41067958     ,  -0.25358087     );
    pS.addPoint(  -0.4166117      ,  -0.3385266      );
    pS.addPoint(  -0.4241299      ,  -0.4233415      );
    pS.addPoint(  -0.43215185     ,  -0.5081191      );
    pS.addPoint(  -0.4395818      ,  -0.59295297     );
    pS.addPoint(  -0.44535747     ,  -0.67791045     );
    pS.addPoint(  -0.44841933     ,  -0.7630425      );
    pS.addPoint(  -0.44759047     ,  -0.8482371      );
    pS.addPoint(  -0.44159323     ,  -0.9332416      );
    pS.addPoint(  -0.42934003     ,  -1.0176609      );
    pS.addPoint(  -0.41023153     ,  -1.1007508      );
    pS.addPoint(  -0.38379166     ,  -1.1817292      );
    pS.addPoint(  -0.35001466     ,  -1.2599678      );
    pS.addPoint(  -0.3087978      ,  -1.3345766      );
    pS.addPoint(  -0.25893733     ,  -1.4035839      );
    pS.addPoint(  -0.19934596     ,  -1.4646766      );
    pS.addPoint(  -0.12938583     ,  -1.5142643      );
    pS.addPoint(  -0.049192537    ,  -1.5437086      );
    pS.addPoint(   0.036918983    ,  -1.5457128      );
    pS.addPoint(   0.117836304    ,  -1.518204       );
    pS.addPoint(   0.18613994     ,  -1.4660224      );
    pS.addPoint(   0.23884997     ,  -1.3987447      );
    pS.addPoint(   0.2775136      ,  -1.3227696      );
    pS.addPoint(   0.30576313     ,  -1.2423972      );
    pS.addPoint(   0.32809395     ,  -1.1602324      );
    pS.addPoint(   0.3489246      ,  -1.0776132      );
    pS.addPoint(   0.3688172      ,  -0.99476045     );
    pS.addPoint(   0.3850771      ,  -0.91124207     );
    pS.addPoint(   0.3958438      ,  -0.82680297     );
    pS.addPoint(   0.4020003      ,  -0.74176705     );
    pS.addPoint(   0.40482408     ,  -0.65654683     );
    pS.addPoint(   0.40447217     ,  -0.5713733      );
    pS.addPoint(   0.4004416      ,  -0.4863671      );
    pS.addPoint(   0.39342263     ,  -0.40152842     );
    pS.addPoint(   0.38619196     ,  -0.31665143     );
    pS.addPoint(   0.3814768      ,  -0.23156163     );
    pS.addPoint(   0.38053438     ,  -0.14638074     );
    pS.addPoint(   0.38405135     ,  -0.061329905    );
    pS.addPoint(   0.39145142     ,   0.023506032    );
    pS.addPoint(   0.40083247     ,   0.1081856      );
    pS.addPoint(   0.41053286     ,   0.19278431     );
    pS.addPoint(   0.41987398     ,   0.27741066     );
    pS.addPoint(   0.42833033     ,   0.36217344     );
    pS.addPoint(   0.43482032     ,   0.4471038      );
    pS.addPoint(   0.43789744     ,   0.5321807      );
    pS.addPoint(   0.43681014     ,   0.61733705     );
    pS.addPoint(   0.4321793      ,   0.7024169      );
    pS.addPoint(   0.4247486      ,   0.78727233     );
    pS.addPoint(   0.41502938     ,   0.87187076     );
    pS.addPoint(   0.40344468     ,   0.95622635     );
    pS.addPoint(   0.39052644     ,   1.0403898      );
    pS.addPoint(   0.37693733     ,   1.1244571      );
    
    
    //target
    DoublePolygon pT = new DoublePolygon(2);
    // This outline is also closed, with its first and last points equal, 82 points in all.
    pT.addPoint(   0.66968185     ,   0.8712762      );
    pT.addPoint(   0.69574934     ,   0.95274174     );
    pT.addPoint(   0.7155081      ,   1.0359442      );
    pT.addPoint(   0.723381       ,   1.1212162      );
    pT.addPoint(   0.714672       ,   1.2067529      );
    pT.addPoint(   0.6852998      ,   1.287296       );
    pT.addPoint(   0.63422674     ,   1.3566132      );
    pT.addPoint(   0.5659924      ,   1.4088792      );
    pT.addPoint(   0.48639706     ,   1.4413866      );
    pT.addPoint(   0.40154848     ,   1.4543297      );
    pT.addPoint(   0.31597215     ,   1.4490393      );
    pT.addPoint(   0.23302917     ,   1.4276024      );
    pT.addPoint(   0.15477255     ,   1.3929065      );
    pT.addPoint(   0.081928685    ,   1.3479481      );
    pT.addPoint(   0.014410118    ,   1.295356       );
    pT.addPoint(  -0.047459375    ,   1.2363096      );
    pT.addPoint(  -0.10367864     ,   1.1718099      );
    pT.addPoint(  -0.15494204     ,   1.1031531      );
    pT.addPoint(  -0.20196092     ,   1.0315863      );
    pT.addPoint(  -0.24503985     ,   0.95768255     );
    pT.addPoint(  -0.28426987     ,   0.88166076     );
    pT.addPoint(  -0.319636       ,   0.80371463     );
    pT.addPoint(  -0.35063267     ,   0.7239329      );
    pT.addPoint(  -0.37661022     ,   0.6423737      );
    pT.addPoint(  -0.39699587     ,   0.55916435     );
    pT.addPoint(  -0.4115469      ,   0.47473016     );
    pT.addPoint(  -0.420109       ,   0.38957632     );
    pT.addPoint(  -0.42283386     ,   0.30415127     );
    pT.addPoint(  -0.42134064     ,   0.21863084     );
    pT.addPoint(  -0.41768834     ,   0.13310936     );
    pT.addPoint(  -0.41364524     ,   0.047661055    );
    pT.addPoint(  -0.40966073     ,  -0.037730455    );
    pT.addPoint(  -0.40581045     ,  -0.12310726     );
    pT.addPoint(  -0.4021267      ,  -0.2085031      );
    pT.addPoint(  -0.3985192      ,  -0.29392818     );
    pT.addPoint(  -0.39486977     ,  -0.37938762     );
    pT.addPoint(  -0.39069897     ,  -0.46483186     );
    pT.addPoint(  -0.38498148     ,  -0.55012876     );
    pT.addPoint(  -0.37665734     ,  -0.6351408      );
    pT.addPoint(  -0.3648906      ,  -0.7197601      );
    pT.addPoint(  -0.34905705     ,  -0.803907       );
    pT.addPoint(  -0.3284909      ,  -0.8874358      );
    pT.addPoint(  -0.30176264     ,  -0.9691774      );
    pT.addPoint(  -0.26684624     ,  -1.0471632      );
    pT.addPoint(  -0.2220935      ,  -1.1196579      );
    pT.addPoint(  -0.16933545     ,  -1.1871759      );
    pT.addPoint(  -0.11221552     ,  -1.2514037      );
    pT.addPoint(  -0.05275229     ,  -1.3129193      );
    pT.addPoint(   0.0115409205   ,  -1.3691964      );
    pT.addPoint(   0.082004       ,  -1.4177847      );
    pT.addPoint(   0.15817147     ,  -1.4566921      );
    pT.addPoint(   0.23990053     ,  -1.4832438      );
    pT.addPoint(   0.32533        ,  -1.4919508      );
    pT.addPoint(   0.40973434     ,  -1.4746425      );
    pT.addPoint(   0.48366848     ,  -1.4302592      );
    pT.addPoint(   0.53738934     ,  -1.3632303      );
    pT.addPoint(   0.5697668      ,  -1.2832778      );
    pT.addPoint(   0.5830945      ,  -1.1986674      );
    pT.addPoint(   0.5819761      ,  -1.1131824      );
    pT.addPoint(   0.5727035      ,  -1.0280858      );
    pT.addPoint(   0.5584207      ,  -0.9438169      );
    pT.addPoint(   0.53833145     ,  -0.86076456     );
    pT.addPoint(   0.51591057     ,  -0.778196       );
    pT.addPoint(   0.49524596     ,  -0.6952163      );
    pT.addPoint(   0.47678563     ,  -0.61173385     );
    pT.addPoint(   0.45913675     ,  -0.5280645      );
    pT.addPoint(   0.4407396      ,  -0.44457445     );
    pT.addPoint(   0.42057785     ,  -0.36150315     );
    pT.addPoint(   0.40152574     ,  -0.2781459      );
    pT.addPoint(   0.38771936     ,  -0.19362123     );
    pT.addPoint(   0.38173246     ,  -0.10825592     );
    pT.addPoint(   0.38513377     ,  -0.02283254     );
    pT.addPoint(   0.3967273      ,   0.06202074     );
    pT.addPoint(   0.4142987      ,   0.14578792     );
    pT.addPoint(   0.43685737     ,   0.22824953     );
    pT.addPoint(   0.4635354      ,   0.30946335     );
    pT.addPoint(   0.49177855     ,   0.39018425     );
    pT.addPoint(   0.5196836      ,   0.47100306     );
    pT.addPoint(   0.54809827     ,   0.5516317      );
    pT.addPoint(   0.5776641      ,   0.6318549      );
    pT.addPoint(   0.60800594     ,   0.71179324     );
    pT.addPoint(   0.66968185     ,   0.8712762      );
    
    

    
    // The pixels and the frame size both come from whichever image is current when the plugin
    // runs. Its processor serves as both source and target.
    ImagePlus imp=ImPlus.getCurrentImagePlus();
    ImageProcessor ipP = imp.getProcessor(); 
    
    // The scale values are passed as written. They go with dim to getPolygon for both outlines, so
    // both shapes get the same mapping.
    Scale2D scale=new Scale2D (61.8221189048763,61.538460);
    Dimension dim=  new Dimension(ipP.getWidth(), ipP.getHeight());
    // duplicate keeps pS itself untouched by dilate, so the source outline and the target outline
    // stay separate objects.
    DoublePolygon  pDrift1 = pS.duplicate();
    pDrift1.dilate(.2);
    // Both outlines are simplified with the same arguments but separately, so their point counts
    // afterwards need not match. computeTransformation pairs points only until the shorter stack
    // runs out.
    pS.simplify(4,4.0);
    pDrift1.simplify(4,4.0);
    DoublePolygon  polyTransformedS= ImShapeChannel.getPolygon(pS , dim,scale);
    DoublePolygon  polyTransformedT= ImShapeChannel.getPolygon(pDrift1 , dim,scale);
    // Hands the processor and the rois of both mapped outlines to ImProcessor.show with an empty
    // title, so the two shapes can be compared before registering.
    ImProcessor.show("", ipP, polyTransformedS.getRoi(),polyTransformedT.getRoi());
    
    // computeTransformation pops these stacks until empty. Any reuse after that call needs fresh
    // stacks from toStack.
    Stack<Point> ptSource = polyTransformedS.toStack();
    Stack<Point> ptTarget = polyTransformedT.toStack();
    
    ///hack for param
    Param param = new Param();
    // computeTransformation compares mode with MainDialog.MONO_MODE to choose between
    // unidirectional and bidirectional registration.
    param.mode = 0;
    // Math.pow(2, 0) is 1, so computeTransformation gives the models a subsampling factor of 1.
    param.img_subsamp_fact =0;
    // Landmark weight 1 and image weight 0 leave the landmark pairs as the only weighted term of
    // these two.
    param.landmarkWeight=1;
    param.imageWeight =0;
    
    // Width and height here equal the processor's own. Inside computeTransformation, w1 therefore
    // equals width and h1 equals height, and both masks and both point handlers share one size.
    Transformation drift = debugWrap.computeTransformation(ipP, ipP.getWidth(), ipP.getHeight(), 
    								ptSource, ptTarget,param);
    
    // computeTransformation returns null only when a stack or param is null. All three are set
    // here, so the result is dereferenced directly.
    drift.getInverseResults().show();
    
}


/**
 * Returns null after an error dialog if either stack or param is null. Otherwise it returns the
 * Transformation after registration has run. Both stacks are emptied as a side effect.
 */
public static Transformation computeTransformation(ImageProcessor ipS,
    		int width, int height,
    		Stack<Point> ptSource, Stack<Point> ptTarget, Param param)
    {
        int w1 = ipS.getWidth(); 
        int h1 = ipS.getHeight(); 
        if(ptSource == null || ptTarget == null || param == null )
        {
            IJ.error("Missing parameters to compute transformation!");
            return null;
        }
        // Depth spans the deformation scales inclusively. For example, min 0 and max 2 give depth
        // 3.
        int depth = param.max_scale_deformation - param.min_scale_deformation + 1;
        // Both models use the subsampling factor 2 to the power img_subsamp_fact, cast to int, so
        // 2 gives 4. source1 wraps ipS itself with true, and source2 wraps a duplicate with false.
        BSplineModel source1 = new BSplineModel(ipS, true, (int) Math.pow(2,param.img_subsamp_fact));
        source1.setPyramidDepth( depth );
        // The pyramid is built on the model's thread, which is joined below before the
        // Transformation uses the model.
        source1.startPyramids();
        // mask1 and pointHandler2 take the width and height arguments, while mask2 and
        // pointHandler1 take the image's own size.
        Mask mask1 = new Mask(width, height);

        BSplineModel source2 = new BSplineModel(ipS.duplicate(), false, (int) Math.pow(2, param.img_subsamp_fact));
        source2.setPyramidDepth( depth );
        source2.startPyramids();
        
        Mask mask2 = new Mask(w1, h1);
        PointHandler pointHandler1 = new PointHandler(w1, h1);
        PointHandler pointHandler2 = new PointHandler(width, height);
        // Pops pairs from the top, so the last points pushed are added first, with source and
        // target matched by position. Pairing stops when either stack empties and leaves any
        // surplus on the longer one. For example, stacks of 20 and 18 points yield 18 pairs and
        // leave 2 on the source stack.
        while ( !ptSource.empty() && !ptTarget.empty())
        {
            Point pt1 = ptSource.pop();
            Point pt2 = ptTarget.pop();
            pointHandler1.addPoint(pt1.x, pt1.y );
            pointHandler2.addPoint(pt2.x, pt2.y );
        
        }
        
	double[][] sourceAffineMatrix = null;
	double[][] targetAffineMatrix = null;
	try{
	    // Both pyramid threads must finish before registration reads the models. On interruption
	    // the error is shown and the method carries on.
	    source2.getThread().join();
	    source1.getThread().join();
	} catch( InterruptedException e ){
	    IJ.error( "Unexpected interruption exception " + e );
	}
        
        // Both output images go to the Transformation as null.
        ImagePlus [] outputImps = new ImagePlus[2];
        outputImps[0] = null;
        outputImps[1] = null;
       
        
        // source2 (the duplicate) and mask2 come before source1 and mask1, while pointHandler1
        // comes before pointHandler2. The scale range, the weights, stopThreshold and mode all
        // come from param.
        Transformation trans = new Transformation(null, null,
            source2, source1, pointHandler1,
            pointHandler2,  mask2,
            mask1, sourceAffineMatrix, targetAffineMatrix,
            param.min_scale_deformation, param.max_scale_deformation,  0,
            param.divWeight, param.curlWeight, param.landmarkWeight, param.imageWeight, param.consistencyWeight,
            param.stopThreshold, -1,  false,
            param.mode,
            null, //directElasticPar
            null,//inverseElasticPar
            outputImps[0],
            outputImps[1],
            null,
            ipS,
            ipS);
        
	IJ.log("\nRegistering...\n");
	// The time measured covers only the registration call and is logged in milliseconds.
	long startTime = System.currentTimeMillis();
	
	// Any mode other than MONO_MODE runs bidirectional registration.
	if( param.mode == MainDialog.MONO_MODE )
	    trans.doUnidirectionalRegistration();
	else
	{
	    trans.doBidirectionalRegistration();
	}
	long endTime = System.currentTimeMillis();
	IJ.log("bUnwarpJ is done! Registration time: "+(endTime - startTime)+"ms");
        
        // The Transformation is returned even when the thread join was interrupted.
        return trans;
        
    }


}
