/*
 * Sets up a barcode scanning screen. It turns on the scan library's remote decode service, finds
 * the scan fragment in the layout, and wires a controller with two decode flows: one for live QR
 * codes and barcodes, and one for QR codes picked from the photo album. Each flow gets a result
 * processor defined below. The live processor logs the decoded text and then defers to its base
 * class, while the album processor accepts every result without further handling.
 */
package com.alibaba.huoyan;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.cyrarex.kaka.decode.DecodeResult;
import com.cyrarex.kakalib.CaptureCodeFragment;
import com.cyrarex.kakalib.KakaLibScanController;
import com.cyrarex.kakalib.business.KakaLibImageWrapper;
import com.cyrarex.kakalib.business.decodeflow.KakaLibAbsDecodeFlow;
import com.cyrarex.kakalib.business.decodeflow.KakaLibDecodeFlowBuilder;
import com.cyrarex.kakalib.business.resultprocesser.KakaLibDecodeResultAccessMtopProcesser;
import com.cyrarex.kakalib.business.resultprocesser.KakaLibDecodeResultQrFromAlbumRawProcesser;
import com.cyrarex.kakalib.util.KaKaLibConfig;

/**
 * 最基础的扫码的demo，支持二维码从相册选取，rest服务解析条码
 *
 */
public class BaseModeDemoActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //若需要开启rest服务
        KaKaLibConfig.USE_CO_API = true;
        KaKaLibConfig.clientIdentification = "YOUR_CLIENT_IDENTIFICATION";

        // The global library config above is set before this builds the fragment, controller and
        // flows.
        setContentState();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //不用保存
    }

    // 设置内容状态
    private void setContentState() {
        setContentView(R.layout.kaaklib_demo_activity_main);

        // The fragment comes from the layout inflated on the line above, so setContentView must
        // run first or the lookup returns null.
        CaptureCodeFragment fragment = (CaptureCodeFragment) this.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentScan);

        //必须使用的
        KakaLibScanController kakaLibScanController = new KakaLibScanController(fragment, this);

        //使用的解析流程，二维码和一维码
        KakaLibAbsDecodeFlow kakaLibDecodeFlow = KakaLibDecodeFlowBuilder.
                buildDecodeQRAndBarCodeFlow(kakaLibScanController, new MtopDecodeResultProcesser(kakaLibScanController, this));

        //注册到controller上面
        kakaLibScanController.registerDecodeResultProcesser(kakaLibDecodeFlow);

        //设置为当前的流程
        kakaLibScanController.setCurrentPreviewDecodeFlow(kakaLibDecodeFlow);

        //设置相册流程
        kakaLibScanController.setmAlbumDecodeFlow(KakaLibDecodeFlowBuilder.buildQRCodeFromAlbumDecodeFlow(
                kakaLibScanController, new AlbumDecodeResultProcesser(kakaLibScanController, this)));

        //扫码fragment添加controller
        fragment.setScanController(kakaLibScanController);
    }

    /**
     * As a non-static inner class, each instance keeps a reference to the enclosing activity.
     */
    public class MtopDecodeResultProcesser extends KakaLibDecodeResultAccessMtopProcesser{

        public MtopDecodeResultProcesser(KakaLibScanController kakaLibScanController,
                                         FragmentActivity activity) {
            super(kakaLibScanController, activity);
        }

        @Override
        public <T> boolean handleDecodeResult(T decodeResult, KakaLibImageWrapper imageWrapper) {
            // The cast assumes the live flow passes in a DecodeResult, and any other type throws
            // ClassCastException. The decoded string is logged, then the base class handles the
            // result and its return value is passed through.
            Log.e("rest", ((DecodeResult) decodeResult).strCode);
            return super.handleDecodeResult(decodeResult, imageWrapper);
        }
    }


    public class AlbumDecodeResultProcesser extends KakaLibDecodeResultQrFromAlbumRawProcesser{

        public AlbumDecodeResultProcesser(KakaLibScanController kakaLibScanController,
                                          FragmentActivity activity) {
            super(kakaLibScanController, activity);
        }

        @Override
        public <T> boolean handleDecodeResult(T decodeResult, KakaLibImageWrapper imageWrapper) {
            // Returns true without calling the base class, so none of the base class's album
            // handling runs.
            return true;
        }
    }
}
