// Stand-in for the Flutter engine's channels: messages pass in-process between handlers set on one messenger.
package io.flutter.plugin.common

class BinaryMessenger {
    internal val handlers = mutableMapOf<String, BasicMessageChannel.MessageHandler<*>>()
}

interface MessageCodec<T>

class StandardMessageCodec : MessageCodec<Any?>

/**
 * The codec is ignored here: messages pass as plain objects and synchronously, unlike Flutter's
 * encoded, asynchronous channels.
 */
class BasicMessageChannel<T>(private val messenger: BinaryMessenger, private val name: String, codec: MessageCodec<T>) {
    fun interface MessageHandler<T> {
        fun onMessage(message: T?, reply: Reply<T>)
    }

    fun interface Reply<T> {
        fun reply(reply: T?)
    }

    /** The callback gets the handler's reply, or null when no handler is set. */
    @Suppress("UNCHECKED_CAST")
    fun send(message: T?, callback: Reply<T>) {
        val handler = messenger.handlers[name] as MessageHandler<T>?
        if (handler == null) callback.reply(null) else handler.onMessage(message, callback)
    }

    fun setMessageHandler(handler: MessageHandler<T>) {
        messenger.handlers[name] = handler
    }
}
