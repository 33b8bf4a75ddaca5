// Stand-in for the BaseDialogFragment library (net.androidex.basedialogfragment): marks a method that handles the
// custom callback of the dialog with this tag and callback type.
package net.androidex.basedialogfragment.callback

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class DialogCustomCallback(val tag: String, val type: String)
