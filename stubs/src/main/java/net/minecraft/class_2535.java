// Stand-in for Minecraft's net.minecraft.network.ClientConnection (intermediary class_2535): not the real game; only what the mod calls.
package net.minecraft;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.util.ArrayList;
import java.util.List;

/** A netty handler for one player's connection; sent packets are kept in order for the host to deliver. */
public class class_2535 extends ChannelInboundHandlerAdapter {
    private final class_2598 side;
    private final List<class_2596<?>> sent = new ArrayList<>();
    private Channel channel;

    public class_2535(class_2598 side) { this.side = side; }

    @Override public void channelActive(ChannelHandlerContext ctx) throws Exception {
        this.channel = ctx.channel();
        super.channelActive(ctx);
    }

    @Override public void handlerAdded(ChannelHandlerContext ctx) {
        if (ctx.channel().isActive()) this.channel = ctx.channel();
    }

    public class_2598 getSide() { return side; }

    public boolean isOpen() { return channel != null && channel.isOpen(); }

    /** Queues a packet for the other side. */
    public synchronized void send(class_2596<?> packet) { sent.add(packet); }

    /** Takes the packets sent so far. */
    public synchronized List<class_2596<?>> drainSent() {
        List<class_2596<?>> out = new ArrayList<>(sent);
        sent.clear();
        return out;
    }
}
