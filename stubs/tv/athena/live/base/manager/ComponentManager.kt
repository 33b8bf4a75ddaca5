// Stand-in for the tv.athena live SDK: the manager of a live room's components, handed to the public screen.
package tv.athena.live.base.manager

class ComponentManager
