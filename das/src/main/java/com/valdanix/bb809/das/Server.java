/*
 * Plugs the BB809 frame decoder into the shared simple TCP server.
 */
package com.valdanix.bb809.das;

import com.valdanix.bb809.common.codec.Bb809Decoder;
import com.valdanix.das.simple.tcp.AbsSimpleTcpServer;

import io.netty.handler.codec.ByteToMessageDecoder;

import org.springframework.stereotype.Component;

@Component
public class Server extends AbsSimpleTcpServer {
    /**
     * A new instance per call, because a ByteToMessageDecoder keeps per-channel buffered bytes and
     * cannot be shared.
     */
    protected ByteToMessageDecoder getFrameDecoder() {
        return new Bb809Decoder();
    }
}
