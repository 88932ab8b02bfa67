// Stand-in for the host IDE's database icons, blank placeholders: not the real one.
package icons

import java.awt.image.BufferedImage
import javax.swing.Icon
import javax.swing.ImageIcon

object DatabaseIcons {
  val Schema: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB))
}
