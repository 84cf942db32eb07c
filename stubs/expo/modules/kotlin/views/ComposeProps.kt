// Stand-in for Expo's ComposeProps: marks the props holder of a Compose view.
package expo.modules.kotlin.views

interface ComposeProps
