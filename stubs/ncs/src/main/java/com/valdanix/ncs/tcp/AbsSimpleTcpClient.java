package com.valdanix.ncs.tcp;

import com.valdanix.das.simple.ISimpleMsgResolver;
import com.valdanix.das.simple.SimpleMsgDecoder;
import com.valdanix.das.simple.SimpleMsgEncoder;
import com.valdanix.ncs.dto.SupAddress;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.timeout.IdleStateHandler;

import java.util.List;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;

/**
 * Stand-in for the maker's NCS TCP client (stubs/ncs): opens links to lower platforms' down-link
 * servers. Each pipeline starts with an IdleStateHandler (no read nor write for ncs.idleSeconds
 * fires an IdleStateEvent), then the handlers of buildChannelHandler.
 */
public abstract class AbsSimpleTcpClient implements InitializingBean {
	@Autowired
	protected ApplicationContext ctx;
	@Autowired
	private ISimpleMsgResolver resolver;
	@Value("${ncs.idleSeconds:60}")
	private int idleSeconds;

	protected SimpleMsgDecoder simpleDecoder;
	protected SimpleMsgEncoder simpleEncoder;

	private final EventLoopGroup group = new NioEventLoopGroup();

	@Override
	public void afterPropertiesSet() {
		simpleDecoder = new SimpleMsgDecoder(resolver);
		simpleEncoder = new SimpleMsgEncoder(resolver);
	}

	public void connect(SupAddress address) {
		Bootstrap bootstrap = new Bootstrap().group(group).channel(NioSocketChannel.class)
				.handler(new ChannelInitializer<SocketChannel>() {
					@Override
					protected void initChannel(SocketChannel ch) {
						ch.pipeline().addLast("idleStateHandler", new IdleStateHandler(0, 0, idleSeconds));
						buildChannelHandler(ch.pipeline());
					}
				});
		ChannelFuture future = bootstrap.connect(address.getIp(), address.getPort());
		future.addListener(getOpenFutureListener(address));
		future.channel().closeFuture().addListener(getCloseFutureListener(address));
	}

	public abstract void connect(List<SupAddress> addressList);

	public abstract void stop();

	protected abstract ByteToMessageDecoder getFrameDecoder();

	protected abstract void buildChannelHandler(ChannelPipeline pipeline);

	protected abstract ChannelFutureListener getOpenFutureListener(SupAddress address);

	protected abstract ChannelFutureListener getCloseFutureListener(SupAddress address);
}
