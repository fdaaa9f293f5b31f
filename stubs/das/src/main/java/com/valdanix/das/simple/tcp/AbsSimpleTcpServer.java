package com.valdanix.das.simple.tcp;

import com.valdanix.das.simple.ISimpleMsgResolver;
import com.valdanix.das.simple.SimpleMsgDecoder;
import com.valdanix.das.simple.SimpleMsgEncoder;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.ByteToMessageDecoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

/**
 * Stand-in for the maker's DAS framework TCP server (stubs/das): listens on {@code das.tcp.port};
 * each link's pipeline is frame decoder, resolver decoder, inbound handler, resolver encoder.
 */
public abstract class AbsSimpleTcpServer implements DisposableBean {
	private static final Logger LOG = LoggerFactory.getLogger(AbsSimpleTcpServer.class);

	@Value("${das.tcp.port}")
	private int port;
	@Autowired
	private ISimpleMsgResolver resolver;
	@Autowired
	private SimpleTcpInboundHandler inboundHandler;

	private final EventLoopGroup bossGroup = new NioEventLoopGroup(1);
	private final EventLoopGroup workerGroup = new NioEventLoopGroup();

	/** A new frame decoder for each link. */
	protected abstract ByteToMessageDecoder getFrameDecoder();

	/** Binds the port and returns; the links are served on Netty's threads. */
	public void start() {
		SimpleMsgDecoder decoder = new SimpleMsgDecoder(resolver);
		SimpleMsgEncoder encoder = new SimpleMsgEncoder(resolver);
		new ServerBootstrap().group(bossGroup, workerGroup).channel(NioServerSocketChannel.class)
				.childHandler(new ChannelInitializer<SocketChannel>() {
					@Override
					protected void initChannel(SocketChannel ch) {
						ch.pipeline().addLast(getFrameDecoder(), decoder, inboundHandler, encoder);
					}
				}).bind(port).syncUninterruptibly();
		LOG.info("DAS listening on tcp port {}", port);
	}

	@Override
	public void destroy() {
		bossGroup.shutdownGracefully();
		workerGroup.shutdownGracefully();
	}
}
